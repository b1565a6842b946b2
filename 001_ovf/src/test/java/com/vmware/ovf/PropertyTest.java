/*
 * Checks how product-section properties are typed, validated and written back as strings. Each
 * case wraps property XML in a full envelope via product() and system1, parses it, and compares
 * either the per-key type strings or the single error key that error() pulls out. The last test
 * round-trips qualifiers through OvfType. It applies a qualifier string to one type, reads that
 * type's qualifier string back, applies it to a second type from the same name, and requires both
 * types to print alike.
 */
package com.vmware.ovf;

import static com.vmware.ovf.OvfTestSupport.HARDWARE;
import static com.vmware.ovf.OvfTestSupport.keys;
import static com.vmware.ovf.OvfTestSupport.parse;
import static com.vmware.ovf.OvfTestSupport.parseOk;
import static com.vmware.ovf.OvfTestSupport.system1;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.vmware.ovf.handler.ovf11.ProductSectionElement;
import com.vmware.ovf.handler.properties.OvfType;
import com.vmware.ovf.ost.EnvelopeElement;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class PropertyTest {

   /**
    * Declares the only network name, so Ip('VM Network') resolves while Ip('Other') draws
    * ARGUMENT_VALUE_NOT_NETWORK.
    */
   private static final String NETWORKS = "<NetworkSection><Info>Networks</Info><Network ovf:name=\"VM Network\">"
         + "<Description>net</Description></Network></NetworkSection>";

   /**
    * The network section goes before the product section and HARDWARE after it, all inside one
    * virtual system.
    */
   private static String product(String properties) {
      return system1(NETWORKS, "<ProductSection><Info>Product</Info>" + properties + "</ProductSection>" + HARDWARE);
   }

   /**
    * Every property gets key "k". Arguments are spliced into attribute values unescaped, so
    * callers must pass XML-escaped text such as &quot;.
    */
   private static String property(String type, String qualifiers, String value) {
      return "<Property ovf:key=\"k\" ovf:type=\"" + type + "\" ovf:qualifiers=\"" + qualifiers + "\" ovf:value=\"" + value + "\"/>";
   }

   /**
    * Fails unless exactly one error key comes back; the assertion message prints them all, so a
    * stray second error is visible.
    */
   private static OvfMessage error(String xml) {
      List<OvfMessage> errors = keys(parse(xml).getErrors());
      assertEquals(1, errors.size(), errors.toString());
      return errors.get(0);
   }

   @Test
   void typedPropertiesPassGoodValues() {
      // After XML unescaping the ValueMap is {"ab", "b\"c"}; the backslash keeps the quote inside
      // the second choice, so the value b"c matches it, and its length 3 lies within MinLen 2 and
      // MaxLen 10.
      EnvelopeElement envelope = parseOk(product(
            "<Property ovf:key=\"name\" ovf:type=\"string\" ovf:qualifiers=\"MinLen(2) MaxLen(10) ValueMap{&quot;ab&quot;, &quot;b\\&quot;c&quot;}\" ovf:value=\"b&quot;c\"/>"
                  + "<Property ovf:key=\"count\" ovf:type=\"int\" ovf:qualifiers=\"MinValue(-5) MaxValue(100)\" ovf:value=\"-5\"/>"
                  + "<Property ovf:key=\"secret\" ovf:type=\"string\" ovf:password=\"true\" ovf:value=\"x\"/>"
                  + "<Property ovf:key=\"flag\" ovf:type=\"boolean\" ovf:value=\"true\"/>"
                  + "<Property ovf:key=\"ip\" ovf:type=\"string\" vmw:qualifiers=\"Ip('VM Network')\" ovf:value=\"10.0.0.1\"/>"));
      ProductSectionElement product = envelope.getContent().findSection(ProductSectionElement.class);
      // Map.equals ignores order, so the TreeMap only makes a failure message read sorted.
      Map<String, String> types = new java.util.TreeMap<>();
      for (ProductSectionElement.PropertyElement p : product.getProperties()) {
         types.put(p.getKey(), p.getOvfType().toVcenterType());
      }
      // The value -5 equals MinValue and passes, so the bound is inclusive; ovf:password turns the
      // string into "password", and the Ip qualifier yields "ip:" plus the network name.
      assertEquals(Map.of("name", "string[\"ab\", \"b\\\"c\"]", "count", "int(-5..100)", "secret", "password",
            "flag", "boolean", "ip", "ip:VM Network"), types);
   }

   @Test
   void badValuesAreReported() {
      // "x" has length 1, one below MinLen(2).
      assertEquals(OvfMessage.PROPERTY_VALUE_INVALID_SIZE, error(product(property("string", "MinLen(2) MaxLen(10)", "x"))));
      assertEquals(OvfMessage.PROPERTY_VALUE_MAP_NOT_DEFINED,
            error(product(property("string", "ValueMap{&quot;a&quot;, &quot;b&quot;}", "c"))));
      // 101 is one above MaxValue(100).
      assertEquals(OvfMessage.PROPERTY_VALUE_OUT_OF_RANGE, error(product(property("int", "MinValue(-5) MaxValue(100)", "101"))));
      assertEquals(OvfMessage.PROPERTY_VALUE_NOT_NUMBER, error(product(property("int", "", "ten"))));
      assertEquals(OvfMessage.PROPERTY_VALUE_NOT_BOOLEAN, error(product(property("boolean", "", "maybe"))));
      assertEquals(OvfMessage.OVF_TYPE_UNKNOWN, error(product(property("complex", "", "1"))));
      // MinLen above MaxLen is reported as a qualifier error even though "abc" would fit neither
      // bound alone.
      assertEquals(OvfMessage.QUALIFIER_MINLEN_MAXLEN_INVALID, error(product(property("string", "MinLen(5) MaxLen(2)", "abc"))));
      assertEquals(OvfMessage.PROPERTY_VALUE_NOT_IP, error(product(
            "<Property ovf:key=\"ip\" ovf:type=\"string\" vmw:qualifiers=\"Ip\" ovf:value=\"nope\"/>")));
      assertEquals(OvfMessage.ARGUMENT_VALUE_NOT_NETWORK, error(product(
            "<Property ovf:key=\"ip\" ovf:type=\"string\" vmw:qualifiers=\"Ip('Other')\" ovf:value=\"10.0.0.1\"/>")));
      // An unclosed quote in a qualifier comes out as INTERNAL_ERROR, not as a qualifier-specific
      // message.
      assertEquals(OvfMessage.INTERNAL_ERROR, error(product(property("string", "MinLen('2", "abc"))));
   }

   @Test
   void classInstanceAndKeysMustBeUnique() {
      String section = "<ProductSection ovf:class=\"com.app\"><Info>p</Info><Property ovf:key=\"a\" ovf:type=\"string\"/></ProductSection>";
      // Two sections with the same class and no instance both declare key "a", giving exactly two
      // keys in this order: duplicate class first, then the non-unique key.
      assertEquals(List.of(OvfMessage.CLASS_DUPLICATE, OvfMessage.ENV_KEY_NOT_UNIQUE),
            keys(parse(system1("", section + section + HARDWARE)).getErrors()));
   }

   @Test
   void qualifierStringsReadBackToTheSameQualifiers() throws Exception {
      for (String[] typeAndQualifiers : new String[][] { { "string", "MinLen(2) MaxLen(10)" },
            { "string", "ValueMap{\"a\", \"b\\\"c\"}" }, { "int", "MinValue(-5) MaxValue(100)" } }) {
         OvfType<?> type = OvfType.getType(typeAndQualifiers[0]);
         // Null stands for no vmw qualifiers, and the empty list for no known networks, which is
         // enough because none of these qualifiers names a network.
         type.applyQualifiers(typeAndQualifiers[1], null, List.of());
         OvfType<?> again = OvfType.getType(typeAndQualifiers[0]);
         again.applyQualifiers(type.getOvfQualifierString(), null, List.of());
         assertEquals(type.getOvfQualifierString(), again.getOvfQualifierString());
         assertEquals(type.toVcenterType(), again.toVcenterType());
      }
      OvfType<?> ip = OvfType.fromVcenterType("ip:VM Network");
      OvfType<?> reread = OvfType.getType("string");
      // The Ip qualifier travels in the vmw qualifier string, the second argument, and the list
      // supplies the network name it must match.
      reread.applyQualifiers(null, ip.getVmwQualifierString(), List.of("VM Network"));
      assertEquals("ip:VM Network", reread.toVcenterType());
      // The compact name "int" maps back to the OVF type sint32.
      assertEquals("sint32", OvfType.fromVcenterType("int").toOvfString());
      // A choice that ends in a backslash reads back too.
      assertEquals("string[\"a\\\\\", \"b\"]", OvfType.fromVcenterType("string[\"a\\\\\", \"b\"]").toVcenterType());
      // An unknown compact type name raises IllegalArgumentException rather than returning null.
      assertThrows(IllegalArgumentException.class, () -> OvfType.fromVcenterType("complex"));
   }
}
