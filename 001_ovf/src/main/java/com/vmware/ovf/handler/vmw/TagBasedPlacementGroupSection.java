package com.vmware.ovf.handler.vmw;

import com.vmware.ovf.ost.Msg;
import com.vmware.ovf.ost.Section;

/**
 * 'TagBasedPlacementGroupSection' interface.
 */
public interface TagBasedPlacementGroupSection extends Section {

   /**
    * @return 'id' attribute of TagBasedPlacementGroup tag
    */
   public String getId();

   /**
    * @return 'name' attribute of TagBasedPlacementGroup tag
    */
   public String getName();

   /**
    * @return optional Description tag, may be null
    */
   public Msg getDescription();

   /**
    * @return Priority attribute of TagBasedPlacementGroup tag
    */
   public int getPriority();

   /**
    * @return Category tag of TagBasedPlacementGroup tag
    */
   public Category getCategory();

   /**
    * @return Value tag of TagBasedPlacementGroup tag
    */
   public Value getValue();

   /**
    * Returned by getCategory(); it gives both a name and an id.
    */
   public interface Category {
       public String getName();

       public String getId();
   }

   /**
    * Returned by getValue(); like Category, it gives a name and an id.
    */
   public interface Value {
       public String getName();
       public String getId();
   }

}
