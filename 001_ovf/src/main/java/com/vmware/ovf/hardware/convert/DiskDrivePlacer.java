/*
 * Assigns each disk or drive builder a disk controller and a unit-number slot, collecting
 * placement problems as issues instead of throwing. The static addToControllers methods build a
 * placer and run four passes in a fixed order: builders with both controller and slot, then
 * controller only, then slot only, then neither. Every pass shares one SlotUsage map of occupied
 * slots per controller, so slots claimed earlier block later passes. The context supplies existing
 * controllers, creates new ones and provides the configuration that defines valid slots,
 * controller limits and preferred types. Accepted placements are written back into the builders
 * through their setters.
 */
package com.vmware.ovf.hardware.convert;

import com.vmware.ovf.Constants;
import com.vmware.ovf.OvfError;
import com.vmware.ovf.OvfIssue;
import com.vmware.ovf.OvfMessage;
import com.vmware.ovf.hardware.DiskControllerType;
import com.vmware.ovf.hardware.builder.DiskBuilder;
import com.vmware.ovf.hardware.builder.DiskControllerAwareBuilder;
import com.vmware.ovf.hardware.builder.DiskControllerReference;
import com.vmware.ovf.hardware.builder.DriveBuilder;
import com.vmware.ovf.hardware.builder.HardwareReference;
import com.vmware.ovf.hardware.builder.NestedHardwareBuilderSupport;
import com.vmware.ovf.hardware.config.HardwareConfiguration;
import com.vmware.vsphere.vcde.logging.Logger;
import com.vmware.vsphere.vcde.logging.helper.LoggerHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.xml.stream.Location;

public class DiskDrivePlacer {
	/**
	 * Kinds of placement failure, each carrying the OvfMessage used when it becomes an OvfIssue.
	 * placeItem yields only the first three; NOT_ENOUGH_SPACE comes only from
	 * addToExplicitController and shares its message with OUT_OF_RANGE.
	 */
	public static enum DiskDrivePlacerIssueType {
		ALREADY_TAKEN(OvfMessage.ELEMENT_VALUE_DUPLICATE),
		RESERVED(OvfMessage.ELEMENT_VALUE_ILLEGAL),
		OUT_OF_RANGE(OvfMessage.ELEMENT_VALUE_OUTSIDE_RANGE),
		NOT_ENOUGH_SPACE(OvfMessage.ELEMENT_VALUE_OUTSIDE_RANGE),
		;
		private final OvfMessage ovfMessage;
		
		private DiskDrivePlacerIssueType(OvfMessage ovfMessage) {
			this.ovfMessage = ovfMessage;
		}
		
		public OvfMessage getOvfMessage() {
			return ovfMessage;
		}
		
		public static Collection<DiskDrivePlacerIssueType> getAll() {
			return Arrays.asList(values());
		}
	}

	/**
	 * One rejected placement: the controller tried (null when no controller could be created), the
	 * builder, the slot and the failure kind. It is an inner class with a private constructor, so
	 * only placer code creates it.
	 */
	public class DiskDrivePlacerIssue {
		private final HardwareReference<?> controllerReference;
		private final DiskControllerAwareBuilder childBuilder;
		private final int slot;
		private final DiskDrivePlacerIssueType issueType;

		private DiskDrivePlacerIssue(
			HardwareReference<?> controllerReference,
			DiskControllerAwareBuilder childBuilder,
			int position, DiskDrivePlacerIssueType issueType) {

			this.controllerReference = controllerReference;
			this.childBuilder = childBuilder;
			this.slot = position;
			this.issueType = issueType;
		}

		public DiskDrivePlacerIssueType getIssueType() {
			return issueType;
		}

		/**
		 * The location comes from the builder only when it is a NestedHardwareBuilderSupport,
		 * otherwise it is null; the error is always VALUE_ILLEGAL, and the slot is reported as the
		 * value for Constants.RASD_ADDRESS_ON_PARENT.
		 */
		public OvfIssue asOvfIssue() {
			Location location;
			if (childBuilder instanceof NestedHardwareBuilderSupport)
				location = ((NestedHardwareBuilderSupport) childBuilder).getLocation();
			else
				location = null;
			OvfError error = OvfError.VALUE_ILLEGAL;
			OvfMessage message = issueType.getOvfMessage();
			return new OvfIssue(
				location, error, message,
				Integer.valueOf(slot), Constants.RASD_ADDRESS_ON_PARENT
			);
		}

		@Override
		public String toString() {
			return issueType + " for slot " + slot + " on " + controllerReference;
		}
	}

	/**
	 * The controller limit in createSuitableDiskController counts what getExistingControllers
	 * returns, so it only sees new controllers that the context reports there.
	 */
	public interface DiskDrivePlacerContext {
		Collection<DiskControllerReference> getExistingControllers();
		DiskControllerReference addNewDiskController(DiskControllerType type);
		HardwareConfiguration getHardwareConfiguration();
	}

	/**
	 * Slots this placer has filled on each controller. It starts empty and only placeItem adds to
	 * it, so slots used on existing controllers by items outside the builder collection are not
	 * known to it.
	 */
	private class SlotUsage {
		private final Map<DiskControllerReference, Collection<Integer>> hwToUsedSlots =
			new HashMap<DiskControllerReference, Collection<Integer>>();

		/**
		 * Returns null and records the slot if accepted, otherwise an issue. A used slot is
		 * ALREADY_TAKEN; a slot outside the valid set is OUT_OF_RANGE above the highest valid slot
		 * and RESERVED otherwise. With valid slots {0, 1, 3}, slot 2 is RESERVED and slot 4 is
		 * OUT_OF_RANGE; with no valid slots the maximum is -1, so every non-negative slot is
		 * OUT_OF_RANGE.
		 */
		public DiskDrivePlacerIssue placeItem(
			DiskControllerReference parent, DiskControllerAwareBuilder builder, int slot
		) {
			// The per-controller set is created on first use, keyed by the reference's equals and
			// hashCode.
			Collection<Integer> usedSlots = hwToUsedSlots.get(parent);
			if (usedSlots == null) {
				usedSlots = new HashSet<Integer>();
				hwToUsedSlots.put(parent, usedSlots);
			}
			DiskDrivePlacerIssueType issueType;
			if (usedSlots.contains(slot))
				issueType = DiskDrivePlacerIssueType.ALREADY_TAKEN;
			else {
				DiskControllerType type = parent.getType();
				Collection<Integer> validSlots = getValidSlots(type);
				if (!validSlots.contains(slot)) {
					int maxSlot = getMaxSlot(type);
					if (slot > maxSlot)
						issueType = DiskDrivePlacerIssueType.OUT_OF_RANGE;
					else
						issueType = DiskDrivePlacerIssueType.RESERVED;
				} else
					issueType = null;
			}
			// A rejected attempt changes nothing, which lets the passes probe successive slots
			// freely.
			if (issueType == null) {
				usedSlots.add(slot);
				return null;
			} else {
				return new DiskDrivePlacerIssue(parent, builder, slot, issueType);
			}
		}

		/**
		 * Valid slots minus recorded ones; since placeItem records only accepted valid slots, 16
		 * valid with 3 placed gives 13. A controller never placed into reports all its valid slots
		 * vacant.
		 */
		public int getVacantSlotCount(DiskControllerReference parent) {
			DiskControllerType type = parent.getType();
			Collection<Integer> validSlots = getValidSlots(type);

			int validSlotCount = validSlots.size();

			Collection<Integer> usedSlots = hwToUsedSlots.get(parent);
			int occupiedCount;
			if (usedSlots != null)
				occupiedCount = usedSlots.size();
			else
				occupiedCount = 0;

			return validSlotCount - occupiedCount;
		}
	}
	
	private static final Logger logger = LoggerHelper.getLogger(DiskDrivePlacer.class);

	private final DiskDrivePlacerContext context;
	// Input
	private final Collection<DiskControllerAwareBuilder> builders;
	// Output & state
	private final Collection<DiskDrivePlacerIssue> issues = new ArrayList<DiskDrivePlacerIssue>();
	private final SlotUsage slotUsage = new SlotUsage();

	/**
	 * Private, so instances come only from the static addToControllers methods, which run the
	 * passes once and return the issues.
	 */
	private DiskDrivePlacer(DiskDrivePlacerContext context, Collection<DiskControllerAwareBuilder> builders) {
		this.context = context;
		this.builders = builders;
	}

	private HardwareConfiguration getHardwareConfiguration() {
		HardwareConfiguration hardwareConfiguration = context.getHardwareConfiguration();
		return hardwareConfiguration;
	}

	private Collection<Integer> getValidSlots(DiskControllerType type) {
		HardwareConfiguration hardwareConfiguration = getHardwareConfiguration();
		return hardwareConfiguration.getValidSlots(type);
	}

	/**
	 * Returns -1 when the type has no valid slots, so any non-negative slot compares as too high.
	 * Used both to tell reserved from out-of-range slots and to skip types when creating
	 * controllers.
	 */
	private int getMaxSlot(DiskControllerType type) {
		Collection<Integer> validSlots = getValidSlots(type);
		if (validSlots.isEmpty())
			return -1;
		else
			return Collections.max(validSlots);
	}

	/**
	 * First pass, so accepted explicit slots are recorded before any automatic choice. On
	 * rejection the builder keeps its controller and unit number, so the later passes, which each
	 * need one of them null, skip it.
	 */
	private void addToExplicitControllerAndSlot() {
		for (DiskControllerAwareBuilder builder : builders) {
			DiskControllerReference parent = builder.getDiskControllerReference();
			Integer slot = builder.getUnitNumber();
			if (parent != null && slot != null) {
				DiskDrivePlacerIssue issue = slotUsage.placeItem(parent, builder, slot);
				if (issue != null)
					issues.add(issue);
			}
		}
	}

	/**
	 * Fails only when assertions are enabled; otherwise it returns and the caller continues.
	 */
	private static void unexpected(DiskDrivePlacerIssueType issueType) {
		assert false : "Unexpected issue type: " + issueType;
	}
	/**
	 * Second pass: tries slots upward from 0 on the given controller, stepping past taken or
	 * reserved ones, and takes the first free one. With valid {0, 1, 2} and 0 and 2 used, slot 1
	 * is assigned; with all three used, slot 3 is out of range, so NOT_ENOUGH_SPACE is recorded
	 * for slot 3 and the unit number stays null.
	 */
	private void addToExplicitController() {
		for (DiskControllerAwareBuilder builder : builders) {
			DiskControllerReference parent = builder.getDiskControllerReference();
			Integer slot = builder.getUnitNumber();
			if (parent != null && slot == null) {
				int proposedSlot = 0;
				placingWithinParentsSlots:
				while (true) {
					DiskDrivePlacerIssue issue = slotUsage.placeItem(parent, builder, proposedSlot);
					if (issue == null) {
						builder.setUnitNumber(proposedSlot);
						break placingWithinParentsSlots;
					} else {
						DiskDrivePlacerIssueType issueType = issue.getIssueType();
						if (
							DiskDrivePlacerIssueType.ALREADY_TAKEN.equals(issueType) ||
							DiskDrivePlacerIssueType.RESERVED.equals(issueType)
						)
							proposedSlot += 1;
						else if (DiskDrivePlacerIssueType.OUT_OF_RANGE.equals(issueType)) {
							// The out-of-range slot was picked by the loop, not the input, so it
							// is reported as lack of space.
							DiskDrivePlacerIssue realIssue = new DiskDrivePlacerIssue(
								parent, builder, proposedSlot,
								DiskDrivePlacerIssueType.NOT_ENOUGH_SPACE
							);
							issues.add(realIssue);
							break placingWithinParentsSlots; 
						} else
							unexpected(issueType);
					}
				}
			}
		}
	}

	/**
	 * Existing controllers of exactly this type in the context's order, rebuilt on each call so
	 * controllers the context reports later are included.
	 */
	private Collection<DiskControllerReference> selectControllers(DiskControllerType type) {
		Collection<DiskControllerReference> result = new ArrayList<DiskControllerReference>();

		Collection<DiskControllerReference> existingControllers = context.getExistingControllers();
		for (DiskControllerReference existingController : existingControllers) {
			DiskControllerType curType = existingController.getType();
			if (type.equals(curType))
				result.add(existingController);
		}

		return result;
	}

	private static void unexpectedBuilder(DiskControllerAwareBuilder builder) {
		assert false : "Unexpected builder: " + builder;
	}

	/**
	 * The list order matters: getSuitableParents treats the first entry as the preferred type, and
	 * createSuitableDiskController tries types in list order.
	 */
	private List<DiskControllerType> getPreferredTypes(DiskControllerAwareBuilder builder) {
		HardwareConfiguration hardwareConfiguration = getHardwareConfiguration();
		List<DiskControllerType> preferredTypes;
		if (builder instanceof DriveBuilder)
			preferredTypes = hardwareConfiguration.getSupportedControllersForDrives();
		else if (builder instanceof DiskBuilder)
			preferredTypes = hardwareConfiguration.getSupportedControllersForDisks();
		else {
			unexpectedBuilder(builder);
			// An unknown builder kind gets no types, so it finds no parents and
			// createSuitableDiskController records OUT_OF_RANGE for it.
			preferredTypes = Collections.emptyList();
		}
		return preferredTypes;
	}
	/**
	 * Without the static flag, returns existing controllers of every supported type, grouped by
	 * type in preference order. With it, returns only controllers of the first type while that
	 * type is below its limit, even when there are none, in which case callers go straight to
	 * creating one; at the limit, those are kept if any has a vacant slot, otherwise all
	 * compatible controllers are returned. With a limit of 4 and 4 full controllers, the search
	 * widens to every supported type.
	 */
	private List<DiskControllerReference> getSuitableParents(DiskControllerAwareBuilder builder) {
		List<DiskControllerType> preferredTypes = getPreferredTypes(builder);
		if (preferredTypes.isEmpty())
			return Collections.emptyList();
		else {
			List<DiskControllerReference> compatibleControllers =
				new ArrayList<DiskControllerReference>();
			for (DiskControllerType type : preferredTypes) {
				Collection<DiskControllerReference> controllers = selectControllers(type);
				compatibleControllers.addAll(controllers);
			}

			if (!HardwareConverterStaticFlags.isCreatePreferredController())
				return compatibleControllers;
			else {
				DiskControllerType preferredType = preferredTypes.get(0);
				List<DiskControllerReference> preferredControllers =
					new ArrayList<DiskControllerReference>(selectControllers(preferredType));
				boolean anyVacant = false;

				HardwareConfiguration cfg = getHardwareConfiguration();
				Integer maxCount = cfg.getMaximumDiskControllerCount(preferredType);
				if (maxCount == null || preferredControllers.size() < maxCount)
					return preferredControllers;
				else {
					for (final DiskControllerReference preferredController : preferredControllers) {
						// Vacancy reflects only placements made by this placer.
						int vacantSlotCount = slotUsage.getVacantSlotCount(preferredController);
						if (vacantSlotCount > 0)
							anyVacant = true;
					}

					if (anyVacant)
						return preferredControllers;
					else
						return compatibleControllers;
				}
			}
		}
	}

	/**
	 * Tries each supported type in order, skipping a type when the slot is above its highest valid
	 * slot or it already has its maximum number of controllers, and creates the first that
	 * qualifies. For slot 20, a type whose highest valid slot is 15 is skipped. If none qualifies,
	 * an OUT_OF_RANGE issue with no controller is recorded and null returned; the slot is only
	 * range-checked, so callers still place it.
	 */
	private DiskControllerReference createSuitableDiskController(DiskControllerAwareBuilder builder, int slot) {
		List<DiskControllerType> preferredTypes = getPreferredTypes(builder);
		HardwareConfiguration cfg = getHardwareConfiguration();
		for (final DiskControllerType tryForType : preferredTypes) {
			int maxSlot = getMaxSlot(tryForType);
			if (slot > maxSlot)
				logger.debug("Slot {0} too high for {1}, skipping", new Object[] { slot, tryForType });
			else {
				Integer maxControllerCount = cfg.getMaximumDiskControllerCount(tryForType);
				Collection<DiskControllerReference> existingControllers = selectControllers(tryForType);
				if (maxControllerCount == null || existingControllers.size() < maxControllerCount) {
					DiskControllerReference newDiskController = context.addNewDiskController(tryForType);
					return newDiskController;
				} else
					logger.debug(
						"There are already too many controllers of type {0}, skipping",
						new Object[] { tryForType }
					);
			}
		}
		issues.add(
			new DiskDrivePlacerIssue(
				null, builder, slot, DiskDrivePlacerIssueType.OUT_OF_RANGE
			)
		);
		return null;
	}

	private void unexpectedNewParentIssue(DiskDrivePlacerIssue issue) {
		assert false : "Got a new controller where we could not use the desired slot (" + issue + ")";
	}
	/**
	 * Candidates are tried in getSuitableParents order, and the first that accepts the slot gets
	 * the builder.
	 */
	private void addToExplicitSlot() {
		// Practical logic:
		// 1. Try to insert item into an existing compatible parent at the specified
		//    slot;
		// 2. Try to create a new supported controller and insert parent there.
		for (DiskControllerAwareBuilder builder : builders) {
			HardwareReference<?> parent = builder.getDiskControllerReference();
			Integer slot = builder.getUnitNumber();
			// A rejection from an existing controller is not recorded, and the next one is tried.
			// Only a failure to create a new controller, or its refusal of the slot, produces an
			// issue.
			if (parent == null && slot != null) {
				Collection<DiskControllerReference> suitableParents = getSuitableParents(builder);
				boolean placedItem = false;
				placingWithSuitableParents:
				for (DiskControllerReference suitableParent : suitableParents) {
					DiskDrivePlacerIssue issue = slotUsage.placeItem(suitableParent, builder, slot);
					if (issue == null) {
						builder.setDiskControllerReference(suitableParent);
						placedItem = true;
						break placingWithSuitableParents;
					}
				}
				if (!placedItem) {
					// The explicit slot is passed, so types whose highest valid slot is below it
					// are skipped.
					DiskControllerReference suitableParent = createSuitableDiskController(builder, slot);
					if (suitableParent == null)
						// createSuitableDiskController() has created an issue for us
						;
					else {
						DiskDrivePlacerIssue issue = slotUsage.placeItem(suitableParent, builder, slot);
						builder.setDiskControllerReference(suitableParent);
						// A new controller can still refuse the slot, e.g. a reserved one, so the
						// issue is reported.
						if (issue != null)
							issues.add(issue);
					}
				}
			}
		}
	}
	
	/**
	 * Last pass: scans each suitable controller from slot 0 upward as the second pass does, but an
	 * out-of-range slot only moves on to the next controller. If none has room, a new controller
	 * is created and the builder takes its slot 0.
	 */
	private void addRemainder() {
		for (DiskControllerAwareBuilder builder : builders) {
			DiskControllerReference parent = builder.getDiskControllerReference();
			Integer slot = builder.getUnitNumber();
			if (parent == null && slot == null) {
				Collection<DiskControllerReference> suitableParents = getSuitableParents(builder);
				boolean placedItem = false;
				placingWithSuitableParents:
				for (DiskControllerReference suitableParent : suitableParents) {
					int proposedSlot = 0;
					placingWithinTheSuitableParent:
					while (true) {
						DiskDrivePlacerIssue issue = slotUsage.placeItem(suitableParent, builder, proposedSlot);
						if (issue == null) {
							builder.setDiskControllerReference(suitableParent);
							builder.setUnitNumber(proposedSlot);
							placedItem = true;
							break placingWithinTheSuitableParent;
						} else {
							DiskDrivePlacerIssueType issueType = issue.getIssueType();
							if (
								DiskDrivePlacerIssueType.ALREADY_TAKEN.equals(issueType) ||
								DiskDrivePlacerIssueType.RESERVED.equals(issueType)
							)
								proposedSlot += 1;
							else if (DiskDrivePlacerIssueType.OUT_OF_RANGE.equals(issueType))
								break placingWithinTheSuitableParent;
							else
								unexpected(issueType);
						}
					}
					if (placedItem)
						break placingWithSuitableParents;
				}
				if (!placedItem) {
					int proposedSlot = 0;
					// With slot 0, only types with no valid slots at all are skipped for range.
					DiskControllerReference suitableParent = createSuitableDiskController(builder, proposedSlot);
					if (suitableParent == null) {
						// createSuitableDiskController() has created a new
						// issue for us
					} else {
						// A refusal of slot 0 on the new controller goes only to
						// unexpectedNewParentIssue and is not added to the issues.
						builder.setDiskControllerReference(suitableParent);
						builder.setUnitNumber(proposedSlot); 
						DiskDrivePlacerIssue issue = slotUsage.placeItem(suitableParent, builder, proposedSlot);
						if (issue != null)
							unexpectedNewParentIssue(issue);
					}
				}
			}
		}
	}

	/*
	 * Basic algorithm (follow this block to read the code):
	 * - if both controller and slot are specified, try to add drive there;
	 * - otherwise, if controller is specified, assign smallest available slot;
	 * - otherwise, if slot is specified, look for supported controller (or
	 *   create new one);
	 * - otherwise, find any supported controller (or create new one) and assign
	 *   it smallest available slot for that controller.
	 */
	public void addToControllers() {
		// Slots accepted for fully specified builders are recorded before any slot is chosen
		// automatically, and fixed-controller builders take their lowest free slots before
		// controllers are chosen or created for the rest.
		addToExplicitControllerAndSlot();

		addToExplicitController();
		
		addToExplicitSlot();

		addRemainder();
	}

	public Collection<DiskDrivePlacerIssue> getIssues() {
		return issues;
	}


	/**
	 * An empty result means every builder ended with both a controller reference and a unit
	 * number.
	 */
	public static Collection<DiskDrivePlacerIssue> addToControllers(DiskDrivePlacerContext context, Collection<DiskControllerAwareBuilder> builders) {
		DiskDrivePlacer diskDrivePlacer = new DiskDrivePlacer(context, builders);
		diskDrivePlacer.addToControllers();
		return diskDrivePlacer.getIssues();
	}

	/**
	 * Disks are added before drives, so in each pass disks are placed first and take the lower
	 * slots when both compete for one controller.
	 */
	public static Collection<DiskDrivePlacerIssue> addToControllers(DiskDrivePlacerContext context, Collection<DiskBuilder> diskBuilders, Collection<DriveBuilder> driveBuilders) {
		int builderCount = diskBuilders.size() + driveBuilders.size();
        Collection<DiskControllerAwareBuilder> builders =
            new ArrayList<DiskControllerAwareBuilder>(builderCount);
		builders.addAll(diskBuilders);
		builders.addAll(driveBuilders);
		return addToControllers(context, builders);
	}
}
