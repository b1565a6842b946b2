/*
 * Checks small helpers shared across the parser. It covers the text and location of issues and
 * exceptions, conversion of CIM allocation-unit strings to numeric factors, and the mapping
 * between CIM operating-system ids and guest ids. The last part also reads an
 * OperatingSystemSection to show that an explicit vmw:osType overrides the id derived from ovf:id.
 */
package com.vmware.ovf;

import static com.vmware.ovf.OvfTestSupport.HARDWARE;
import static com.vmware.ovf.OvfTestSupport.parse;
import static com.vmware.ovf.OvfTestSupport.parseOk;
import static com.vmware.ovf.OvfTestSupport.system1;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.ovf.handler.ovf11.OperatingSystemSectionElement;
import com.vmware.ovf.os.OperatingSystemSectionUtils;
import com.vmware.ovf.util.CimUnitParser;
import com.vmware.ovf.util.OsMap;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

class UtilTest {

   @Test
   void issuesTellWhereAndWhatWentWrong() {
      // The annotation section has no Annotation element, so the first error is about that missing
      // element.
      OvfIssue issue = parse(system1("", "<AnnotationSection><Info>x</Info></AnnotationSection>" + HARDWARE))
            .getErrors().iterator().next();
      assertEquals("1:" + issue.getColumnNumber() + ":ELEMENT_REQUIRED: Element 'Annotation' is required.",
            issue.getLocalizedMessage());
      assertTrue(issue.getColumnNumber() > 0);

      OvfException withCause = new OvfException(new IOException("disk full"), OvfError.INTERNAL_ERROR, OvfMessage.INTERNAL_ERROR);
      // The exception message lists the top-level error and then each issue, and the cause's text
      // fills the INTERNAL_ERROR placeholder.
      assertEquals("OVF issues: [INTERNAL_ERROR: INTERNAL_ERROR; -1:-1:INTERNAL_ERROR: Internal error: disk full]",
            withCause.getMessage());
      // An issue made without a location prints -1:-1, and its arguments fill the placeholders in
      // order: 'x', 1, 2.
      assertEquals("-1:-1:VALUE_ILLEGAL: Property value 'x' is outside the range 1 to 2.",
            new OvfIssue(OvfError.VALUE_ILLEGAL, OvfMessage.PROPERTY_VALUE_OUT_OF_RANGE, "x", 1, 2).getLocalizedMessage());
   }

   @Test
   void convertsCimAllocationUnits() {
      // "byte * 2^20" gives 2^20 = 1,048,576, the same factor as "megabytes".
      assertEquals(1048576, CimUnitParser.parseUnitDef("byte * 2^20", "byte"));
      assertEquals(1048576, CimUnitParser.parseUnitDef("megabytes", "byte"));
      // Spaces are optional and factors multiply: 4 × 2^10 = 4096.
      assertEquals(4096, CimUnitParser.parseUnitDef("byte*4*2^10", "byte"));
      // An empty unit string means a factor of 1.
      assertEquals(1, CimUnitParser.parseUnitDef("", "byte"));
      // convert multiplies the value by the factor: 3 × 2^30.
      assertEquals(3L << 30, CimUnitParser.convert(3, "byte * 2^30", "byte"));
      // An unknown operator, or a base unit other than the requested "byte", throws
      // NumberFormatException.
      assertThrows(NumberFormatException.class, () -> CimUnitParser.parseUnitDef("byte % 2", "byte"));
      assertThrows(NumberFormatException.class, () -> CimUnitParser.parseUnitDef("hertz * 10^6", "byte"));
   }

   @Test
   void mapsOperatingSystemIds() {
      // Candidates come most specific first; with "9" as the second argument only otherGuest
      // remains.
      assertEquals(List.of("otherLinux64Guest", "otherLinuxGuest", "otherGuest"), OsMap.getVimOsTypesFromCim(101, ""));
      assertEquals(List.of("otherGuest"), OsMap.getVimOsTypesFromCim(101, "9"));
      assertEquals(80, OsMap.getCimOsTypeFromVim("RHEL7_64GUEST").getId());
      assertEquals(1, OsMap.getCimOsTypeFromVim("plan9Guest").getId());

      OperatingSystemSectionElement section = parseOk(system1("",
            "<OperatingSystemSection ovf:id=\"94\"><Info>OS</Info></OperatingSystemSection>" + HARDWARE))
            .getContent().findSection(OperatingSystemSectionElement.class);
      // Without vmw:osType the guest id is derived from ovf:id 94.
      assertEquals("ubuntu64Guest", OperatingSystemSectionUtils.getOsId(section));
      OperatingSystemSectionElement vmw = parseOk(system1("",
            "<OperatingSystemSection ovf:id=\"94\" vmw:osType=\"debian10_64Guest\"><Info>OS</Info></OperatingSystemSection>" + HARDWARE))
            .getContent().findSection(OperatingSystemSectionElement.class);
      // With vmw:osType present, its value wins over the id derived from ovf:id.
      assertEquals("debian10_64Guest", OperatingSystemSectionUtils.getOsId(vmw));
   }
}
