/*
 * Static catalogue of animal face drawables grouped into families, each family an enum constant
 * holding an array of resource ids. PREMIUM_ANIMALS_ID is indexed by enum ordinal and gives, per
 * family, the first position that counts as premium: members before it are free, members from it
 * on are premium. Lookups return the first member of families, whole families as lists, pages of
 * premium members and a premium test for a single id, so enum order must stay aligned with
 * PREMIUM_ANIMALS_ID.
 */
package com.obvafen.AnimalFace.animal;

import com.obvafen.AnimalFace.BillingActivity;
import com.obvafen.AnimalFace.R;

import java.util.ArrayList;

public class Animals {

	/**
	 * One threshold per Zoo constant in declaration order, 21 of each; a value at or above the
	 * family's length, e.g. 6 for leopards with 6 members, leaves the family fully free, while 0,
	 * as for tails, makes every member premium.
	 */
	public static final int[] PREMIUM_ANIMALS_ID = new int[] {4, 4, 3, 6, 3, 4, 4, 4, 5, 4, 2, 3, 2, 1, 7, 1, 1,0,0,0,0};
	
	/**
	 * Declaration order sets each ordinal, which indexes PREMIUM_ANIMALS_ID and
	 * getAnimalsByGroupId, so reordering or inserting constants shifts both; safari2 comes before
	 * safari1.
	 */
	public enum Zoo{
		tigers_1 (TIGERS_1),
		tigers_2 (TIGERS_2), 
		white_tigers (WHITE_TIGERS),
		leopards (LEOPARDS), 
		panthers (PANTHERS), 
		lions (LIONS), 
		pandas (PANDAS), 
		cats (CATS), 
		bears (BEARS), 
		foxes (FOXES), 
		dogs (DOGS), 
		horns (HORNS), 
		birds (BIRDS), 
		bunnies (BUNNIES), 
		farm(FARMS),
		monkeys(MONKEYS),
		safari2(SAFARI2),
		safari1(SAFARI1),
		tails(TAILS),
		wings(WINGS),
		eh(EHS)
		;
		
		private Zoo(int[] imgs) {
			this.family = imgs;
		}
		/**
		 * Points at the static array itself rather than a copy, so a write to it changes the
		 * catalogue for every caller.
		 */
		public final int[] family;
	}
	
	/**
	 * Order within each array decides which member is the default (index 0) and which fall at or
	 * past the premium threshold.
	 */
	public static final int[] TIGERS_1 = new int[] { R.drawable.tiger1_1, R.drawable.tiger1_2, R.drawable.tiger1_3, R.drawable.tiger1_4 };
	public static final int[] TIGERS_2 = new int[] { R.drawable.tiger2_1, R.drawable.tiger2_2, R.drawable.tiger2_3, R.drawable.tiger2_4 };
	public static final int[] WHITE_TIGERS = new int[] { R.drawable.whitetiger1, R.drawable.whitetiger2, R.drawable.whitetiger3 };
	public static final int[] LEOPARDS = new int[] { R.drawable.leopard1, R.drawable.leopard4, R.drawable.leopard3, R.drawable.leopard2, R.drawable.leopard5, R.drawable.leopard6 };
	public static final int[] PANTHERS = new int[] { R.drawable.panther1, R.drawable.panther2, R.drawable.panther};
	public static final int[] LIONS = new int[] { R.drawable.lion1, R.drawable.lion3, R.drawable.lion4, R.drawable.lion2, R.drawable.lion5, R.drawable.lion6 };
	public static final int[] PANDAS = new int[] { R.drawable.panda1, R.drawable.panda2, R.drawable.panda6, R.drawable.panda5, R.drawable.panda3, R.drawable.panda4 };
	public static final int[] CATS = new int[] { R.drawable.cat1, R.drawable.cat3, R.drawable.cat4 };
	public static final int[] BEARS = new int[] { R.drawable.bear1, R.drawable.bear2, R.drawable.bear3, R.drawable.bear4, R.drawable.bear5, R.drawable.bear6 };
	public static final int[] FOXES = new int[] { R.drawable.fox2, R.drawable.fox6, R.drawable.fox1, R.drawable.fox5, R.drawable.fox3, R.drawable.fox4 };
	public static final int[] DOGS = new int[] { R.drawable.dog1, R.drawable.dog2, R.drawable.dog6, R.drawable.dog8, R.drawable.dog7 };
	public static final int[] HORNS = new int[] { R.drawable.horn1, R.drawable.horn2, R.drawable.horn3,  R.drawable.horn4, R.drawable.horn5, R.drawable.horn6, R.drawable.horn7, R.drawable.horny8 };
	public static final int[] BIRDS = new int[] { R.drawable.bird1, R.drawable.bird2, R.drawable.birdy3, R.drawable.birdy5, R.drawable.birdy11, R.drawable.birdy7, R.drawable.birdy6, R.drawable.birdy4  };
	public static final int[] BUNNIES = new int[] { R.drawable.bunny1, R.drawable.bunny2, R.drawable.bunny3, R.drawable.bunny4, R.drawable.bunny5, R.drawable.bunny6  };
	public static final int[] FARMS = new int[] { R.drawable.farm1, R.drawable.farm2, R.drawable.farm3, R.drawable.farm4, R.drawable.farm6, R.drawable.farm7, R.drawable.farm8, R.drawable.farm5  };
	public static final int[] MONKEYS = new int[] { R.drawable.monkey2, R.drawable.monkey3, R.drawable.monkey1, R.drawable.monkey4, R.drawable.monkey5 };
	public static final int[] SAFARI1 = new int[] { R.drawable.safari1_1, R.drawable.safari1_2, R.drawable.safari1_3, R.drawable.safari1_4, R.drawable.safari1_5, R.drawable.safari1_6 };
	public static final int[] SAFARI2 = new int[] { R.drawable.safari2_9, R.drawable.safari2_1, R.drawable.safari2_2, R.drawable.safari2_3, R.drawable.safari2_4, R.drawable.safari2_5, R.drawable.safari2_6, R.drawable.safari2_7, R.drawable.safari2_8 };


	public static final int[] TAILS = new int[] { R.drawable.tail1, R.drawable.tail2, R.drawable.tail3, R.drawable.tail4, R.drawable.tail5, R.drawable.tail6 };
	public static final int[] WINGS = new int[] { R.drawable.wing1, R.drawable.wing2, R.drawable.wing3, R.drawable.wing4, R.drawable.wing5, R.drawable.wing6, R.drawable.wing7, R.drawable.wing8 };
	public static final int[] EHS = new int[] { R.drawable.eh1, R.drawable.eh2,R.drawable.eh3, R.drawable.eh4,R.drawable.eh5, R.drawable.eh6, R.drawable.eh7, R.drawable.eh8, R.drawable.eh9};

	/**
	 * Returns the first member, e.g. tiger1_1 for tigers_1; every family has at least one member,
	 * so index 0 exists.
	 */
	public static final int getDefaultAnimal(Zoo f) {
		return f.family[DEFAULT_ANIMAL_ID];
	}

	 /**
	  * One default id per family in ordinal order, so result.get(i) belongs to Zoo.values()[i].
	  */
	 public static final ArrayList<Integer> getDefaultAnimalsForGroup(){
		 Zoo[] f = Zoo.values();
			ArrayList<Integer> result = new ArrayList<Integer>(Zoo.values().length);
			for (int i=0;i<Zoo.values().length;i++){
				result.add(f[i].family[DEFAULT_ANIMAL_ID]);
			}
			return result;
		}
	
	private static final int DEFAULT_ANIMAL_ID = 0;
	
	/**
	 * Lists premium members across families in Zoo order, skips the first offset of them and
	 * returns at most 6. For offset 0: lion5, lion6, panda3, panda4, bear6, fox3. A negative or
	 * too-large offset returns fewer items or an empty list.
	 */
	public static final ArrayList<Integer> getPremiumAnimals(int offset){
		int limit  = 6;
		Zoo[] f = Zoo.values();
		ArrayList<Integer> result = new ArrayList<Integer>();
		for (int i=0;i<Zoo.values().length;i++){
			for (int k=0; k<f[i].family.length; k++) {
				// A position at or past the family's threshold marks a premium member; each one is
				// either skipped while offset counts down to 0 or collected.
				if (k >= PREMIUM_ANIMALS_ID[i]) {
					if (offset==0) {
						result.add(f[i].family[k]);
						limit--;
						// Stops once six are collected, so offsets 0, 6, 12 page through the
						// premium members six at a time.
						if (limit==0) return result;
					}
					else offset--;
				}
			}
		}
		return result;
	}
	
	
	/**
	 * familyID is a Zoo ordinal; a value outside 0 to 20 throws ArrayIndexOutOfBoundsException.
	 */
	public static  ArrayList<Integer> getAnimalsByGroupId(int familyID){
		return toList(Zoo.values()[familyID]);
	}
	
	public static final Zoo[] all() {
        return Zoo.values();
    }

    public static final int sizeFamily() {
        return all().length;
    }

    public static final int sizeMember(Zoo f) {
        return f.family.length;
    }

    /**
     * Builds a fresh list on each call, so callers may change it without touching the enum's
     * array.
     */
    public static final ArrayList<Integer> toList(Zoo f){
        ArrayList<Integer> result = new ArrayList<Integer>();
        for (int item : f.family) result.add(item);
        return result;
    }

	/**
	 * Unless BillingActivity.isPremiumMasks() returns true, finds id in any family and reports
	 * premium when its position is at or past that family's threshold. For lions (threshold 4),
	 * lion2 at position 3 is free and lion5 at position 4 is premium; an id found nowhere is free.
	 */
	public static boolean isPremium(int id) {
		if (BillingActivity.isPremiumMasks()) return false;

		for (int i = 0; i < Zoo.values().length; i++) {
			ArrayList<Integer>  list = getAnimalsByGroupId(i);
			for (int k=0; k<list.size(); k++) {
				// The Integer unboxes for ==, so ids compare by value; a free match does not end
				// the search, so a later premium match of the same id still returns true.
				if (list.get(k) == id) {
					if (PREMIUM_ANIMALS_ID[i] <= k) {
						return true;
					}
				}
			}
		}
		return false;
	}


}
