package org.eclipse.jface.text;

public class BadLocationException extends Exception
{

   /**
    * Fixed serial version keeps serialized instances compatible; change it only when the
    * serialized form changes.
    */
   private static final long serialVersionUID = -3383121530567108355L;

   /**
    * Constructs a new bad location exception.
    */
   public BadLocationException()
   {
      super();
   }

   /**
    * Constructs a new bad location exception.
    * @param detail the detail message.
    */
   public BadLocationException(String detail)
   {
      super(detail);
   }

}
