/*
 * Base for elements that carry a list of metadata sections and can be walked by visitors. The
 * Builder gathers sections, turning every child it is given into one, and the constructor copies
 * them into the node. Afterwards sections can be added, searched by type or replaced as a whole.
 * Traversal order comes from the subclasses' accept methods, and query runs a predicate over each
 * node they visit.
 */
package com.vmware.ovf.ost;

import com.vmware.ovf.OvfException;
import com.vmware.ovf.OvfParserContext;
import com.vmware.ovf.Predicate;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a factored-out functionality of the &lt;Content&gt;, &lt;VirtualSystem&gt;
 * and &lt;VirtualSystemCollection&gt; elements.
 */
public abstract class NodeElement extends Element implements Node {

   private static final long serialVersionUID = 1L;

   /*
    * List of metadata sections which might appear as subelements of a node.
    */
   protected List<SectionElement> _sections;
   
   public interface NodeVisitor {
      public void visit(NodeElement node);
   }
   
   public static class Builder
      extends Element.Builder
   {
      protected Builder(OvfParserContext ctx)
      {
         super(ctx);
      }
      
      /**
       * Filled by section and child, then copied by the node constructor, so later builder calls
       * do not change a node that is already built.
       */
      private final List<SectionElement> _sections =
            new ArrayList<SectionElement>();

      /**
       * Adds a section to this node.
       * 
       * @return this builder.
       */
      public NodeElement.Builder section(SectionElement section)
      {
         if(section != null) {
            _sections.add(section);
         }
         return this;
      }
      
      @Override
      public NodeElement.Builder child(Element child)
      {
         // Each child is parsed with an UnhandledSectionElement builder; a null result is skipped
         // rather than added.
         SectionElement section =
            createElement(child,
                  new UnhandledSectionElement.Builder(getContext()));
         if (section != null)
         {
            section(section);
         }
         return this;
      }

   }
   
   protected NodeElement(Builder builder) throws OvfException
   {
      super(builder);
      // A fresh list, so the node can add sections without touching the builder.
      _sections = new ArrayList<SectionElement>(builder._sections);
   }

   /**
    * Get list of metadata sections attached to this node.
    */
  @Override
   public List<SectionElement> getSections() {
      return _sections;
   }

   /**
    * Adds a new metadata section to this node.
    */
   public void addSection(SectionElement section) {
      // Unlike the builder's section method, which skips null, this method rejects it.
      if (section == null) {
         throw new IllegalArgumentException("Section cannot be null");
      }

      _sections.add(section);
   }

   @Override
   public <T extends Section> T findSection(Class<T> type) {
      // Returns the first match in list order, so with two sections of the same type the earlier
      // one wins; returns null when none match.
      for (Section section : _sections) {
         if (type.isInstance(section)) {
            return type.cast(section);
         }
      }
      return null;
   }
   
   /**
    * Replace the list of section elements as a whole.
    */
   public void setSections(List<SectionElement> sections) {
      // Stores the given list itself, so later changes the caller makes to it show up in this
      // node.
      _sections = sections;
   }

   public abstract void accept(TwinNodeVisitor v, NodeElement other);
   public abstract void accept(NodeElement.NodeVisitor v);
   
   public abstract void dump(StringBuilder sb, String indent);
   
   protected List<SectionElement> copySections() {
      // Shallow copy: the list is new but the section objects are shared.
      return new ArrayList<SectionElement>(getSections());
   }
   
   public interface TwinNodeVisitor {
      public void visit(NodeElement node1, NodeElement node2);
   }
   
   /**
    * Query a topic in this NodeElement
    */
   public boolean query(Predicate<NodeElement> predicate)
   {
      QueryNodeVisitor visitor = new QueryNodeVisitor(predicate);
      accept(visitor);
      return visitor.getQueryResult();
   }
   
   private static class QueryNodeVisitor
      implements NodeElement.NodeVisitor
   {
      private final Predicate<NodeElement> _predicate;
      private boolean _queryResult;

      public QueryNodeVisitor(Predicate<NodeElement> predicate)
      {
         super();
         _predicate = predicate;
      }

      @Override
      public void visit(NodeElement node)
      {
         // Uses a non-short-circuit OR, so the predicate runs on every visited node and the result
         // stays true once any node matches.
         _queryResult = _queryResult | _predicate.evaluate(node);
      }

      public boolean getQueryResult()
      {
         return _queryResult;
      }
   }
}
