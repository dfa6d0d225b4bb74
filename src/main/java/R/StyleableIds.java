/*
 * Groups integer attribute identifiers into named arrays and gives named positions into most of
 * them. Each Index constant is an offset into the array whose name it shares, so
 * styleableTwelve[styleableTwelveIndex6] reads the seventh entry. The arrays and the offsets must
 * change together. Inserting or reordering an entry shifts every later position, and a stale
 * offset then reads a different attribute without any error.
 */
package R;

// Attribute sets and the positions of single attributes within them
public abstract class StyleableIds {

	/**
	 * Six, Twelve, One, Five, FourFirst, ThirtySix, TenFirst and TenSecond get an offset for every
	 * entry, from 0 to length minus one. Three, FourFourth and Seven get only some: Three has 1
	 * and 2, FourFourth has 2 and 3, and Seven has 1 through 6, so position 0 of those arrays has
	 * no name. Two, FourSecond, FourThird and Seventeen get no offsets here.
	 */
	public static final int styleableSixIndex0 = 0, styleableSixIndex1 = 1, styleableSixIndex2 = 2,
			styleableSixIndex3 = 3, styleableSixIndex4 = 4, styleableSixIndex5 = 5,
			styleableTwelveIndex0 = 0, styleableTwelveIndex1 = 1, styleableTwelveIndex2 = 2, styleableTwelveIndex3 = 3,
			styleableTwelveIndex4 = 4, styleableTwelveIndex5 = 5, styleableTwelveIndex6 = 6, styleableTwelveIndex7 = 7,
			styleableTwelveIndex8 = 8, styleableTwelveIndex9 = 9, styleableTwelveIndex10 = 10, styleableTwelveIndex11 = 11,
			styleableOneIndex0 = 0,
			styleableFiveIndex0 = 0, styleableFiveIndex1 = 1, styleableFiveIndex2 = 2, styleableFiveIndex3 = 3,
			styleableFiveIndex4 = 4,
			styleableFourFirstIndex0 = 0, styleableFourFirstIndex1 = 1, styleableFourFirstIndex2 = 2,
			styleableFourFirstIndex3 = 3,
			styleableThirtySixIndex0 = 0, styleableThirtySixIndex1 = 1, styleableThirtySixIndex2 = 2,
			styleableThirtySixIndex3 = 3, styleableThirtySixIndex4 = 4, styleableThirtySixIndex5 = 5,
			styleableThirtySixIndex6 = 6, styleableThirtySixIndex7 = 7, styleableThirtySixIndex8 = 8,
			styleableThirtySixIndex9 = 9, styleableThirtySixIndex10 = 10, styleableThirtySixIndex11 = 11,
			styleableThirtySixIndex12 = 12, styleableThirtySixIndex13 = 13, styleableThirtySixIndex14 = 14,
			styleableThirtySixIndex15 = 15, styleableThirtySixIndex16 = 16, styleableThirtySixIndex17 = 17,
			styleableThirtySixIndex18 = 18, styleableThirtySixIndex19 = 19, styleableThirtySixIndex20 = 20,
			styleableThirtySixIndex21 = 21, styleableThirtySixIndex22 = 22, styleableThirtySixIndex23 = 23,
			styleableThirtySixIndex24 = 24, styleableThirtySixIndex25 = 25, styleableThirtySixIndex26 = 26,
			styleableThirtySixIndex27 = 27, styleableThirtySixIndex28 = 28, styleableThirtySixIndex29 = 29,
			styleableThirtySixIndex30 = 30, styleableThirtySixIndex31 = 31, styleableThirtySixIndex32 = 32,
			styleableThirtySixIndex33 = 33, styleableThirtySixIndex34 = 34, styleableThirtySixIndex35 = 35,
			styleableThreeIndex1 = 1, styleableThreeIndex2 = 2,
			styleableFourFourthIndex2 = 2, styleableFourFourthIndex3 = 3,
			styleableSevenIndex1 = 1, styleableSevenIndex2 = 2, styleableSevenIndex3 = 3, styleableSevenIndex4 = 4,
			styleableSevenIndex5 = 5, styleableSevenIndex6 = 6,
			styleableTenFirstIndex0 = 0, styleableTenFirstIndex1 = 1, styleableTenFirstIndex2 = 2,
			styleableTenFirstIndex3 = 3, styleableTenFirstIndex4 = 4, styleableTenFirstIndex5 = 5,
			styleableTenFirstIndex6 = 6, styleableTenFirstIndex7 = 7, styleableTenFirstIndex8 = 8,
			styleableTenFirstIndex9 = 9,
			styleableTenSecondIndex0 = 0, styleableTenSecondIndex1 = 1, styleableTenSecondIndex2 = 2,
			styleableTenSecondIndex3 = 3, styleableTenSecondIndex4 = 4, styleableTenSecondIndex5 = 5,
			styleableTenSecondIndex6 = 6, styleableTenSecondIndex7 = 7, styleableTenSecondIndex8 = 8,
			styleableTenSecondIndex9 = 9;

	/**
	 * Each array lists its values in ascending order. Some share contents: FourFirst equals the
	 * first four entries of Five, One holds Five's last entry, FourSecond equals FourThird, and
	 * TenFirst equals TenSecond. TenFirst also contains all six values of Six, at positions 0 to 2
	 * and 5 to 7, so Six's offsets do not carry over to it.
	 */
	public static final int[]
			styleableTwo = {16843534, 2130969348},
			styleableSix = {16843247, 16843248, 16843249, 2130968880, 2130969420, 2130969421},
			styleableTwelve = {16843250, 16843251, 16843252, 16843253, 16843254, 16843255, 2130968873, 2130968874,
					2130968875, 2130968879, 2130969236, 2130969287},
			styleableOne = {2130969564},
			styleableFive = {16842930, 16843256, 2130968922, 2130968923, 2130969564},
			styleableFourFirst = {16842930, 16843256, 2130968922, 2130968923},
			styleableThirtySix = {16842754, 16842765, 16842766, 16842994, 16843233, 16843238, 16843240, 16843241,
					16843242, 16843243, 16843244, 16843245, 16843246, 16843491, 16844124, 16844129, 2130968621,
					2130968623, 2130968867, 2130968870, 2130968911, 2130968912, 2130968990, 2130969014, 2130969019,
					2130969039, 2130969064, 2130969071, 2130969248, 2130969275, 2130969347, 2130969358, 2130969369,
					2130969419, 2130969521, 2130969581},
			styleableFourSecond = {16842994, 16843049, 16843050, 2130968622},
			styleableFourThird = {16842994, 16843049, 16843050, 2130968622},
			styleableThree = {16843239, 2130969035, 2130969249},
			styleableFourFourth = {16843039, 16843040, 2130969196, 2130969200},
			styleableSeventeen = {2130968729, 2130968876, 2130968902, 2130968906, 2130969288, 2130969289, 2130969290,
					2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969345,
					2130969424, 2130969425},
			styleableSeven = {16842994, 16843062, 2130968615, 2130969204, 2130969344, 2130969363, 2130969560},
			styleableTenFirst = {16843247, 16843248, 16843249, 16843627, 16843628, 2130968880, 2130969420, 2130969421,
					2130969428, 2130969429},
			styleableTenSecond = {16843247, 16843248, 16843249, 16843627, 16843628, 2130968880, 2130969420, 2130969421,
					2130969428, 2130969429};

}
