/*
 * Checks a section that lists disks. Each disk's file reference must name a file in the envelope's
 * References, in the same relative order, and each disk's capacity property must name exactly one
 * product property of integer type. Subclasses bind the section class and say how to read disks,
 * file references and capacity keys. validate looks the section up by that class and runs both
 * checks, which add errors to the result rather than stop. The section may appear at most once at
 * envelope level.
 */
package com.vmware.ovf.handler;

import com.vmware.ovf.OvfError;
import com.vmware.ovf.OvfIssue;
import com.vmware.ovf.OvfMessage;
import com.vmware.ovf.OvfParserContext;
import com.vmware.ovf.OvfResult;
import com.vmware.ovf.handler.ovf11.ProductSection;
import com.vmware.ovf.handler.ovf11.ProductSectionElement;
import com.vmware.ovf.handler.properties.OvfPropertyTypes;
import com.vmware.ovf.ost.Element;
import com.vmware.ovf.ost.EnvelopeElement;
import com.vmware.ovf.ost.EnvelopeUtils;
import com.vmware.ovf.ost.SectionElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.stream.Location;

public abstract
class DiskSectionHandlerBase<S extends SectionElement, D extends Element>
   extends AbstractSectionHandler {

    /**
     * validate uses this to look the section up in the envelope, so it must be the runtime class
     * matching S.
     */
    private final Class<S> sectionClass;

    protected DiskSectionHandlerBase(QName section,
                                     Class<S> sectionClass) {
        super(section);
        this.sectionClass = sectionClass;
    }

    @Override
    public Restriction getRestrictionEnv() {
        return Restriction.ZERO_OR_ONE;
    }

    protected void doValidate(EnvelopeElement ost,
                              OvfParserContext ctx,
                              OvfResult<?> result,
                              S section) {
        // Both checks always run, so errors from the first do not stop the second.
        validateFileReferences(ost, section, result);
        validatePropertyReferences(ost, section, result);
    }

    @Override
    public void validate(EnvelopeElement ost,
                         OvfParserContext ctx,
                         OvfResult<?> result) {

        S  section;
        // find the section
        section = EnvelopeUtils.getSection(ost, sectionClass);
        // An absent section is skipped and raises no error here.
        if (section != null) {
            doValidate(ost, ctx, result, section); 
        }
    }

    protected abstract Collection<? extends D> getDisks(S section);
    protected abstract String getFileRef(D disk);
    /**
     * A null from either getter means the disk has no such reference, and the matching check skips
     * that disk.
     */
    protected abstract String getCapacityProperty(D disk);

    private void
    validateFileReferences(EnvelopeElement ost,
                           S section,
                           OvfResult<?> result) {

        EnvelopeElement.References references = ost.getReferences();
        // Queue of file references in disk order, consumed by the ordering check below.
        LinkedList<String> refs = new LinkedList<String>();

        // check the file references
        Collection<? extends D> disks = getDisks(section);
        for (D disk : disks) {
            String fileRef = getFileRef(disk);
            if (fileRef == null) {
                continue;
            }
            if (!references.containsFile(fileRef)) {
                result.addError(new OvfIssue(disk.getLocation(),
                                         OvfError.VALUE_ILLEGAL,
                                         OvfMessage.ELEMENT_VALUE_NOT_FOUND_IN,
                                         fileRef, "fileRef", "References"));
            }
            // This is added even when the file is missing from References, so a missing file also
            // fails the ordering check.
            refs.add(fileRef);
        }

        // check the ordering
        for (EnvelopeElement.References.FileElement fe : references.getFiles()) {
            // The file list is walked once, and the head reference is popped whenever it matches
            // the current file id, so refs empties only if the disk references follow the file
            // order. Example: with files a,b,c and disks c,a, c pops at the third file and a never
            // matches again, so a is left. A file referenced by two disks also stays behind, since
            // each file id matches at most once.
            if (refs.isEmpty()) {
                break;
            }
            if (refs.peek().equals(fe.getId())) {
                refs.pop();
            }
        }
        // Only the first leftover reference is reported, as one error for the whole section.
        if (!refs.isEmpty()) {
            // not in the same order as "Files" or not part of "Files", error!
            result.addError(new OvfIssue(section.getLocation(),
                                         OvfError.VALUE_ILLEGAL,
                                         OvfMessage.DISK_SECTION_ORDERING_MISMATCH,
                                         refs.pop()));
        }
    }

    private void
    validatePropertyReferences(EnvelopeElement ost,
                               S section,
                               OvfResult<?> result) {
        // exactly 1 property with the same name and integer type
        Collection<? extends D> disks = getDisks(section);
        for (D disk : disks) {
            // check the references
            String key = getCapacityProperty(disk);
            if (key == null) {
                continue;
            }
            OvfIssue issue;
            Location location = disk.getLocation();
            // Gathers at most one matching property from each product section found from the
            // envelope content, so the count below is a count of sections.
            Collection<ProductSection.Property> properties = findProperties(ost, key);
            if (properties.isEmpty()) {
                // no such property
                issue = OvfIssue.createPropertyNotFound(location, key);
                result.addError(issue);
            } else if (properties.size() > 1) {
                // multiple such properties
                issue = OvfIssue.createPropertyNotUnique(location, key,
                                                         properties.size());
                result.addError(issue);
            } else {
                // we have a property, check if it has the right type
                ProductSection.Property property = properties.iterator().next();
                String type = property.getType();
                // The type must be in the integer type set, and that set is also passed to the
                // issue for its message.
                if (!OvfPropertyTypes.INTS.contains(type)) {
                    // invalid type
                    issue = OvfIssue.createInvalidPropertyType(location,
                                                               key,
                                                               type,
                                                               OvfPropertyTypes.INTS);
                    result.addError(issue);
                }
            }
        }
    }

    // gather all the properties in all the sections that we can find
    // starting from the root
    private Collection<ProductSection.Property> findProperties(EnvelopeElement ost,
                                                               String key) {
        List<ProductSectionElement> sections =
                EnvelopeUtils.getSections(ost.getContent(),
                                          ProductSectionElement.class,
                                          true);
        Collection<ProductSection.Property> result = new ArrayList<ProductSection.Property>();
        for (ProductSectionElement section : sections) {
            ProductSection.Property property = findProperty(section, key);
            if (property != null) {
                result.add(property);
            }
        }
        return result;
    }

    private ProductSection.Property findProperty(ProductSectionElement section,
                                                 String key) {
        for (ProductSection.Property property : section.getProperties()) {
            // Returns the first match in a section, so duplicates within one section count once
            // toward uniqueness. A property with a null key would throw here.
            if (property.getKey().equals(key)) {
                return property;
            }
        }
        return null;
    }

}
