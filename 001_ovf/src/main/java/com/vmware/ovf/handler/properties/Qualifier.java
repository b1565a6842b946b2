/*
 * Defines the fixed set of qualifier keywords that a property's qualifier string may use, and
 * builds lookup maps from keyword to a Qualifier. Each Qualifier pairs a QualifierType, an
 * ArgumentType and a namespace. The static block fills one map for the Ovf namespace (length,
 * value-range and value-map constraints) and one for the Vmw namespace (network settings). It then
 * merges both into allQualifiers, which QualifierParser uses to resolve identifiers. All three
 * maps are wrapped unmodifiable once filled, so callers can only read them. A Qualifier has
 * getters and no setters, and QualifierInstance copies a registered entry when it records a parsed
 * use.
 */
package com.vmware.ovf.handler.properties;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Qualifier implements Serializable {
   private static final long serialVersionUID = 1L;

   /**
    * Each keyword constant holds its own name as its value; these are the exact identifiers the
    * parser looks up and the keys of every map below.
    */
   public static final String MinLen             = "MinLen";
   public static final String MaxLen             = "MaxLen";
   public static final String MinValue           = "MinValue";
   public static final String MaxValue           = "MaxValue";
   public static final String ValueMap           = "ValueMap";
   public static final String VimIp              = "VimIp";
   public static final String Net                = "Net";
   public static final String Netmask            = "Netmask";
   public static final String Gateway            = "Gateway";
   public static final String DomainName         = "DomainName";
   public static final String HostPrefix         = "HostPrefix";
   public static final String Dns                = "Dns";
   public static final String Subnet             = "Subnet";
   public static final String SearchPath         = "SearchPath";
   public static final String HttpProxy          = "HttpProxy";
   public static final String Ip                 = "Ip";
   public static final String AutoIp             = "AutoIp";
   
   /**
    * Holds every predefined qualifier from both namespaces, keyed by keyword, so a lookup needs no
    * namespace.
    */
   public static final Map<String, Qualifier> allQualifiers;
   /**
    * Namespace-specific views over the same Qualifier objects that allQualifiers holds.
    */
   public static final Map<String, Qualifier> ovfQualifiers;
   public static final Map<String, Qualifier> vmwQualifiers;
   
   /**
    * These fields have no setters, so only the four-argument constructor sets them.
    */
   private String        _keyword;
   private QualifierType _qualifierType;
   private ArgumentType  _argumentType;
   private QualifierNamespace  _namespace;
   
   /**
    * Leaves every field null, so each getter returns null until a subclass supplies values;
    * QualifierInstance's no-argument constructor chains here.
    */
   public Qualifier()
   {
      super();
   }
   
   /**
    * Stores the four values as given, with no checks, so a null keyword or type passes through
    * unchanged.
    */
   public Qualifier(
      String             keyword,
      QualifierType      qualifierType,
      ArgumentType       argumentType,
      QualifierNamespace namespace)
   {
      super();
      _keyword       = keyword;
      _qualifierType = qualifierType;
      _argumentType  = argumentType;
      _namespace     = namespace;
   }

   public String getKeyword()
   {
      return _keyword;
   }
   
   public QualifierType getQualifierType()
   {
      return _qualifierType;
   }
   
   public ArgumentType getArgumentType()
   {
      return _argumentType;
   }
   
   public QualifierNamespace getNamespace()
   {
      return _namespace;
   }

   static { // Initialize hash maps with pre-defined qualifiers.
      // In the Ovf map, MinLen and MaxLen take unsigned integer arguments, MinValue and MaxValue
      // take number arguments, and ValueMap takes an array argument.
      Map<String, Qualifier> ovf = new HashMap<String, Qualifier>();
      ovf.put(
            MinLen,
            new Qualifier(
                  MinLen,
                  QualifierType.MinLength,
                  ArgumentType.UIntArg,
                  QualifierNamespace.Ovf));
      ovf.put(
            MaxLen, 
            new Qualifier(
                  MaxLen,
                  QualifierType.MaxLength,
                  ArgumentType.UIntArg,
                  QualifierNamespace.Ovf));
      ovf.put(
            MinValue,
            new Qualifier(
                  MinValue,
                  QualifierType.MinValue,
                  ArgumentType.NumberArg,
                  QualifierNamespace.Ovf));
      ovf.put(
            MaxValue,
            new Qualifier(
                  MaxValue,
                  QualifierType.MaxValue,
                  ArgumentType.NumberArg,
                  QualifierNamespace.Ovf));
      ovf.put(
            ValueMap,
            new Qualifier(
                  ValueMap,
                  QualifierType.ValueMap,
                  ArgumentType.ArrayArg,
                  QualifierNamespace.Ovf));
      // The local map is not changed after this point, so the unmodifiable view never changes
      // either.
      ovfQualifiers = Collections.unmodifiableMap(ovf);

      // In the Vmw map, VimIp takes a VimIpArg and every other entry takes a NetworkArg.
      Map<String, Qualifier> vmw = new HashMap<String, Qualifier>();
      vmw.put(
            VimIp,
            new Qualifier(
                  VimIp,
                  QualifierType.VimIp,
                  ArgumentType.VimIpArg,
                  QualifierNamespace.Vmw));
      vmw.put(
            Net,
            new Qualifier(
                  Net,
                  QualifierType.Net,
                  ArgumentType.NetworkArg,
                  QualifierNamespace.Vmw));
      vmw.put(
            Netmask,
            new Qualifier(
                  Netmask,
                  QualifierType.Netmask,
                  ArgumentType.NetworkArg,
                  QualifierNamespace.Vmw));
      vmw.put(
            Gateway,
            new Qualifier(
                  Gateway,
                  QualifierType.Gateway,
                  ArgumentType.NetworkArg,
                  QualifierNamespace.Vmw));
      vmw.put(
            DomainName,
            new Qualifier(
                  DomainName,
                  QualifierType.DomainName,
                  ArgumentType.NetworkArg,
                  QualifierNamespace.Vmw));
      vmw.put(
            HostPrefix,
            new Qualifier(
                  HostPrefix,
                  QualifierType.HostPrefix,
                  ArgumentType.NetworkArg,
                  QualifierNamespace.Vmw));
      vmw.put(
            Dns,
            new Qualifier(
                  Dns,
                  QualifierType.Dns,
                  ArgumentType.NetworkArg,
                  QualifierNamespace.Vmw));
      vmw.put(
            Subnet,
            new Qualifier(
                  Subnet,
                  QualifierType.Subnet,
                  ArgumentType.NetworkArg,
                  QualifierNamespace.Vmw));
      vmw.put(
            SearchPath,
            new Qualifier(
                  SearchPath,
                  QualifierType.SearchPath,
                  ArgumentType.NetworkArg,
                  QualifierNamespace.Vmw));
      vmw.put(
            HttpProxy,
            new Qualifier(
                  HttpProxy,
                  QualifierType.HttpProxy,
                  ArgumentType.NetworkArg,
                  QualifierNamespace.Vmw));
      // Ip is registered with a NetworkArg, but QualifierInstance reports IpNoArg and NoArg when
      // Ip is used without an argument.
      vmw.put(
            Ip,
            new Qualifier(
                  Ip,
                  QualifierType.Ip,
                  ArgumentType.NetworkArg,
                  QualifierNamespace.Vmw));
      vmw.put(
            AutoIp,
            new Qualifier(
                  AutoIp,
                  QualifierType.AutoIp,
                  ArgumentType.NetworkArg,
                  QualifierNamespace.Vmw));
      vmwQualifiers = Collections.unmodifiableMap(vmw);
      
      // No keyword appears in both maps, so putAll overwrites nothing; the merged map holds 5 Ovf
      // plus 12 Vmw entries, 17 in all.
      Map<String, Qualifier> all = new HashMap<String, Qualifier>();
      all.putAll(ovf);
      all.putAll(vmw);

      allQualifiers = Collections.unmodifiableMap(all);
   }
}
