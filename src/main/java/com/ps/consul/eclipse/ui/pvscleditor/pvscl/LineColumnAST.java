/*
 * Extends the ANTLR CommonAST tree node so that each node keeps the line and column of its source
 * position. Both initialize overloads copy the position first and then let CommonAST copy the type
 * and text.
 */
package com.ps.consul.eclipse.ui.pvscleditor.pvscl;

import antlr.CommonAST;
import antlr.Token;
import antlr.collections.AST;

public class LineColumnAST extends CommonAST {

   /**
    * Both fields default to 0 until one of the initialize methods or the setters assigns them.
    */
   private static final long serialVersionUID = 1L;

   protected int lineNum = 0;

   protected int columnNum = 0;

   public LineColumnAST() {
      super();
   }

   @Override
   public void initialize(Token token) {

      this.setLine(token.getLine());
      this.setColumn(token.getColumn());

      super.initialize(token);
   }

   @Override
   public void initialize(AST ast) {

      // The given node must be a LineColumnAST, or this cast throws ClassCastException.
      this.setLine(((LineColumnAST) ast).getLine());
      this.setColumn(((LineColumnAST) ast).getColumn());

      super.initialize(ast);
   }

   public int getLine() {
      return lineNum;
   }

   public void setLine(int line) {
      lineNum = line;
   }

   public int getColumn() {
      return columnNum;
   }

   public void setColumn(int column) {
      columnNum = column;
   }
}
