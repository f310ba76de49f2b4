/*
 * Builds per-function help pages for the PVSCL editor from one HTML resource on the class path.
 * When a name is not cached, the resource is read and rewritten so the XML pull parser can read
 * it: the head block is stripped and void tags are closed. It is then parsed and split into sect2
 * and sect3 div sections. Each section becomes its own small HTML page with tooltip styling and is
 * cached in a static map under its heading text. Keywords are translated to topic titles through a
 * fixed table, and all state is static, shared through one instance.
 */
package com.ps.consul.eclipse.ui.pvscleditor.function;

import com.ps.consul.eclipse.ui.tooltip.ToolTipStyle;
import com.ps.object.FileSystem;
import com.ps.object.Logger;
import com.ps.xml.Tag;
import com.ps.xml.TagCollector;
import com.ps.xml.TagReader;
import com.ps.xml.TagVisitor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.xmlpull.v1.XmlPullParserException;

public class HelpIndex
{
   /**
    * Static entry point delegating to the shared instance; the result is null when no page matches
    * the name.
    */
   public static String getHelpText(String fctname)
   {
      return m_Instance.getHelp(fctname);
   }

   /**
    * Only pages built after the call use the new value, because pages already built stay in the
    * cache with the old meta tag.
    */
   public static void setContentType(String type)
   {
      CONTENT_TYPE = type;
   }

   /**
    * Replaces the class-path resource name; with a null name openHelpFile returns null and no help
    * is found.
    */
   public static void setHelpFile(String name)
   {
      m_HelpFile = name;
   }

   private static String        m_HelpFile         = null;
   /**
    * Maps upper-case keywords to the section title whose help page covers them.
    */
   private static Map<String, String> m_KeyWordTopics = new HashMap<String, String>();   
   /**
    * Cache of generated pages keyed by the heading text of each section.
    */
   private static Map<String, String> m_Help          = new HashMap<String, String>();   
   private static HelpIndex           m_Instance      = new HelpIndex();
   private static String        CONTENT_TYPE       = "text/html; charset=utf-8";
   
   static
   {
      // Static initializers run in textual order, so this assignment runs after the field
      // initializer above and replaces its null.
      m_HelpFile = "/com/ps/consul/eclipse/ui/pvscleditor/function/help.html";
      
      m_KeyWordTopics.put("IF", "Conditionals");
      m_KeyWordTopics.put("THEN", "Conditionals");
      m_KeyWordTopics.put("ELSE", "Conditionals");
      m_KeyWordTopics.put("ENDIF", "Conditionals");
      
      m_KeyWordTopics.put("TRUE", "Boolean Values");
      m_KeyWordTopics.put("FALSE", "Boolean Values");

      m_KeyWordTopics.put("REQUIRES", "Relations");
      m_KeyWordTopics.put("IMPLIES", "Relations");
      m_KeyWordTopics.put("CONFLICTS", "Relations");
      m_KeyWordTopics.put("RECOMMENDS", "Relations");
      m_KeyWordTopics.put("DISCOURAGES", "Relations");
      m_KeyWordTopics.put("EQUALS", "Relations");

      m_KeyWordTopics.put("AND", "Logical Combinations");
      m_KeyWordTopics.put("OR", "Logical Combinations");
      m_KeyWordTopics.put("XOR", "Logical Combinations");
      m_KeyWordTopics.put("NOT", "Logical Combinations");
      
      m_KeyWordTopics.put("LET", "Variable Declarations");
      m_KeyWordTopics.put("IN", "Variable Declarations");
      
      m_KeyWordTopics.put("DEF", "Function Definitions");

      m_KeyWordTopics.put("SELF", "SELF and CONTEXT");
      m_KeyWordTopics.put("CONTEXT", "SELF and CONTEXT");
   }
   
   public String getHelp(String fctname)
   {
      // The cache is checked with the name exactly as given, before keyword translation.
      String help = m_Help.get(fctname);

      // The keyword test is case-insensitive: "if" and "IF" both become the topic "Conditionals".
      if (m_KeyWordTopics.containsKey(fctname.toUpperCase()))
         fctname = m_KeyWordTopics.get(fctname.toUpperCase());
         
      if (help == null)
      {
         // Parsing builds and caches a page for every section at once, so later calls for other
         // names can be served from the map.
         InputStream  in = openHelpFile();
 
         if (in != null)
         {
            try
            {
               TagReader    reader   = new TagReader();
               
               // The resource is read as ISO-8859-1, the same charset openHelpFile used when
               // re-encoding the rewritten text.
               reader.setEncoding("ISO-8859-1");
               reader.read(in, new NullProgressMonitor());
               List<Tag>    sects    = findFunctions(reader);
               
               makeHelp(sects);
               // This lookup after building uses the translated name; parse and I/O errors are
               // logged and leave help null.
               help = m_Help.get(fctname);
            }
            catch (XmlPullParserException e)
            {
               Logger.log(e);
            }
            catch (IOException e)
            {
               Logger.log(e);
            }
         }
      }
      
      return help;
   }
   
   public boolean saveHelpToFile(File out)
   {
      boolean     result   = false;
      // false requests the raw resource without the XHTML rewriting, so the file is saved as
      // bundled.
      InputStream in       = openHelpFile(false);
      
      if (in != null)
      {
         try
         {
            FileOutputStream  fout = new FileOutputStream(out);
            
            FileSystem.copyFile(in, fout);
            // Set only once copyFile has returned; if the output file cannot be opened, false is
            // returned and the error is logged.
            result = true;
         }
         catch (FileNotFoundException e)
         {
            Logger.log(e);
         }
      }
      
      return result;
   }
   
   public InputStream openHelpFile()
   {
      return openHelpFile(true);
   }
   
   public InputStream openHelpFile(boolean toXhml)
   {
      InputStream stream = null;

      if (m_HelpFile != null)
         stream = getClass().getResourceAsStream(m_HelpFile);

      if (stream != null && toXhml)
      {
         try
         {
            // The \A delimiter makes the scanner return the whole stream as one token.
            String instr = new Scanner(stream, "ISO-8859-1").useDelimiter("\\A").next();

            stream.close();
            // Drops the first head block, since each generated page supplies its own head.
            String   str2  = instr.replaceFirst("<head>.*</head>","");
            
            // Rewrites the HTML void tags hr and col as self-closed tags so the markup is
            // well-formed for the pull parser.
            str2 = str2.replaceAll("<hr>", "<hr/>");
            str2 = str2.replaceAll("<col>", "<col/>");
            // Re-encoded with the same charset it was read with, so getHelp parses the text as
            // rewritten.
            stream = new ByteArrayInputStream(str2.getBytes("ISO-8859-1"));
         }
         catch (IOException e)
         {
            Logger.log(e);
         }
      }
      
      return stream;
   }
   
   /**
    * For each section it builds a new html root whose head holds the tooltip CSS and a
    * content-type meta tag, then adds the section under a fresh body. A visitor renames h3 and h4
    * headings to h1, strips leading section numbers, records the heading text as the page name and
    * gives tables class border.
    */
   private void makeHelp(final List<Tag> sects) throws IllegalArgumentException, IllegalStateException, XmlPullParserException, IOException
   {
      for (Tag fct : sects)
      {
         TagReader   doc      = new TagReader();
         Tag         head, meta;
         
         doc.setName("html");
         head = doc.addChild("head");
         Tag   style = head.addChild("style");
         style.addAttribute("type", "text/css");
         style.setContent(ToolTipStyle.getStyle());
         meta = head.addChild("meta");
         meta.addAttribute("http-equiv", "content-type");
         meta.addAttribute("content", CONTENT_TYPE);
         
         // A StringBuffer lets the anonymous visitor append the title, because locals captured by
         // an inner class must be effectively final; several h3 or h4 headings in one section are
         // appended together.
         final StringBuffer fctname = new StringBuffer();
         
         TagVisitor  visitor = new TagVisitor() {
            public boolean visit(Tag t)
            {
               if ("h4".equals(t.getName()))
               {
                  t.setName("h1");
                  String title = removeSectionNumber(t.getAllContent());
                  
                  fctname.append(title);
                  t.setContent(title);
               }
               else if ("h3".equals(t.getName()))
               {
                  t.setName("h1");
                  String title = removeSectionNumber(t.getAllContent());
                  
                  fctname.append(title);
                  t.setContent(title);
               }
               else if ("table".equals(t.getName()))
               {
                  t.addAttribute("class", "border");
               }
               
               return true;
            }
         };
         
         Tag newbody  = doc.addChild("body");
         
         newbody.addChild(fct);
         newbody.accept(visitor);
         
         // Example: the heading "4.2.1 pv:Get(index)" becomes "pv:Get(index)" after
         // removeSectionNumber and is cached as "pv:Get"; text after a comma is cut the same way.
         String   helpname = fctname.toString();
         if (helpname.indexOf("(") != -1)
            helpname = helpname.substring(0, helpname.indexOf("("));
         if (helpname.indexOf(",") != -1)
            helpname = helpname.substring(0, helpname.indexOf(","));
         
         ByteArrayOutputStream   out   = new ByteArrayOutputStream();
         
         doc.write(out, new NullProgressMonitor());
         String   res   = new String(out.toByteArray(), "UTF-8");
         // Keeps only the text from <html> on, dropping anything the writer emitted before the
         // root.
         int      start = res.indexOf("<html>");
         if (start > 0)
         {
            res = res.substring(start);
         }
         m_Help.put(helpname, res);
      }
   }
   
   private String removeSectionNumber(String title)
   {
      int   i;
      
      // The empty loop body advances i past every leading non-letter, for example "3.1 " in "3.1
      // Conditionals".
      for (i = 0; i < title.length() && !Character.isLetter(title.charAt(i)); i++);
      // A title with no letters at all is returned unchanged.
      if (i < title.length())
         title = title.substring(i);
      return title;
   }

   /**
    * Collects div elements whose class is sect3 or sect2; for a sect2 the matcher also visits each
    * child explicitly, so nested sect3 divs are collected too.
    */
   private List<Tag> findFunctions(final Tag tag)
   {
      TagCollector   collector   = new TagCollector()
      {
         protected boolean matches(Tag t)
         {
            String   name     = t.getName();
            String   klass    = t.getAttributeValue("class");
            boolean  result   = "div".equals(name) && (("sect3".equals(klass) || ("sect2".equals(klass))));
            
            if ("sect2".equals(klass))
            {
            
               for (Tag c : t.getChildren())
               {
                  visit(c);
               }
            }
            
            return result;
         }
      };
      
      tag.accept(collector);
      
      return collector.getResult();
   }
}
