/*
 * Lists four segment kinds, each with a fixed string name returned by getValue; for example,
 * VENDORS_ALLOWED gives "vendorsAllowed".
 */
package app.tcf;

// Segment types and their names
     public enum SegmentType {
         CORE("core"),
         VENDORS_DISCLOSED("vendorsDisclosed"),
         VENDORS_ALLOWED("vendorsAllowed"),
         PUBLISHER_TC("publisherTC");

         private final String value;

         SegmentType(String value) {
             this.value = value;
         }

         public final String getValue() {
             return this.value;
         }

     }
