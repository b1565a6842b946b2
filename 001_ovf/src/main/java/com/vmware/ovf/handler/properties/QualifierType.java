/*
 * Lists the qualifier kinds; QualifierInstance reports IpNoArg for an Ip used without an argument.
 */
package com.vmware.ovf.handler.properties;

public enum QualifierType
   {
      MinLength, MaxLength, MinValue, MaxValue, ValueMap,
       VimIp, Net, Netmask, Gateway, DomainName,
       HostPrefix, Dns, Subnet, SearchPath, HttpProxy,
       Ip, IpNoArg, AutoIp
}
