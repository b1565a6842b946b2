/*
 * Records one parsed use of a qualifier: it copies keyword, type, argument type and namespace from
 * a registered Qualifier and adds the argument the parser read, or null. When Ip is used with no
 * argument, the overridden getters report IpNoArg and NoArg in place of the registered values.
 */
package com.vmware.ovf.handler.properties;

public class QualifierInstance extends Qualifier {
   private static final long serialVersionUID = -8704549455369281284L;
   
   /**
    * Holds a single scanned value, or an ArrayList of values for a braced list, as QualifierParser
    * builds it.
    */
   private Object  _argument;
   private boolean _ip;
   
   public QualifierInstance()
   {
      super();
   }

   public QualifierInstance(
      Qualifier qualifier,
      Object    argument)
   {
      super(
            qualifier.getKeyword(),
            qualifier.getQualifierType(),
            qualifier.getArgumentType(),
            qualifier.getNamespace());
      // This is decided once, at construction: Ip with a null argument reports IpNoArg/NoArg,
      // while Ip with any argument keeps Ip/NetworkArg.
      _ip = Ip.equals(getKeyword()) && argument == null;
      _argument = argument;
   }

   /*
    * Overwrite methods to account for the fact that IP is
    * an ambiguous qualifier.
    * 
    */
   @Override
   public QualifierType getQualifierType()
   {
      if (_ip)
      {
         return QualifierType.IpNoArg;
      }
      return super.getQualifierType();
   }

   @Override
   public ArgumentType getArgumentType()
   {
      if (_ip)
      {
         return ArgumentType.NoArg;
      }
      return super.getArgumentType();
   }

   public Object getArgument()
   {
      return _argument;
   }
}
