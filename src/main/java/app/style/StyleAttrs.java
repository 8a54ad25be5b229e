/*
 * Declares integer identifier lists and zero-based positions as public static final fields, with
 * no methods. Nothing runs except the static initializer, which builds the arrays when the class
 * is first loaded. Each int[] field is an ordered list whose positions start at 0. Each attrIndex
 * field is a plain int position; no code here ties a position to any array, so whatever reads them
 * must do the pairing. The int fields are compile-time constants that Java copies into the classes
 * reading them, so changing one means recompiling those readers, while the arrays are shared
 * objects read by reference.
 */
package app.style;

/**
 * Styleable attribute id arrays, and the indices of single attributes within them.
 */
public abstract class StyleAttrs {
    /**
     * Holds 29 values in ascending order, so its valid positions are 0 through 28. Inserting or
     * removing a value shifts every later position, and any position constant used with this array
     * would then read a different value. Ten of its values also occur in styleableIdsUpperP8:
     * 2130968925 through 2130968930, 2130969390, 2130969746, 2130969935 and 2130970079. Editing
     * one array leaves the other unchanged.
     */
    static public final int[] styleableIdsA = {
        2130968656, 2130968663, 2130968664, 2130968925, 2130968926, 2130968927, 2130968928, 2130968929,
        2130968930, 2130968971, 2130968998, 2130968999, 2130969034, 2130969196, 2130969204, 2130969210,
        2130969211, 2130969215, 2130969235, 2130969259, 2130969390, 2130969690, 2130969746, 2130969775,
        2130969776, 2130969935, 2130969939, 2130970079, 2130970093
    };
    /**
     * A position, not an identifier. Read against styleableIdsA, index 4 gives 2130968926, the
     * fifth element, because counting starts at 0.
     */
    static public final int attrIndexA0 = 4;
    /**
     * 27 is the second-to-last position of a 29-element array: in styleableIdsA it reads
     * 2130970079. Any array with 27 or fewer elements throws ArrayIndexOutOfBoundsException for
     * it.
     */
    static public final int attrIndexA1 = 27;
    /**
     * Position 2 reads 2130968664 in styleableIdsA but 2130968826 in styleableIdsE. The same
     * number gives different values depending on the array it is applied to.
     */
    static public final int attrIndexA2 = 2;
    /**
     * Applied to styleableIdsA, position 19 reads 2130969259. An array needs at least 20 elements
     * for it.
     */
    static public final int attrIndexA3 = 19;
    /**
     * attrIndexA4 and attrIndexA6 both hold 1, and no attrIndexA5 is declared. Equal values among
     * these constants do not clash, because each is only a number used as a position.
     */
    static public final int attrIndexA4 = 1;
    static public final int attrIndexA6 = 1;
    /**
     * Applied to styleableIdsA, position 9 reads 2130968971, the first value after the run
     * 2130968925–2130968930 at positions 3 through 8.
     */
    static public final int attrIndexA7 = 9;
    /**
     * 61 is usable only with arrays of at least 62 elements. styleableIdsA has 29, whereas
     * styleableIdsUpperE (127) and styleableIdsQ7 (74) are long enough.
     */
    static public final int attrIndexA8 = 61;
    /**
     * A one-element array, so position 0 is its only valid index. Its single value, 16842931, is
     * also the first value of styleableIdsJ2, styleableIdsU5 and styleableIdsUpperO2.
     */
    static public final int[] styleableIdsB = {
        16842931
    };
    /**
     * Position 5 needs an array of six or more elements. In styleableIdsA it reads 2130968927.
     */
    static public final int attrIndexB0 = 5;
    /**
     * Single value 16843071. The same number is the first element of styleableIdsV0Upper and also
     * occurs in styleableIdsE2, styleableIdsF2, styleableIdsH2, styleableIdsQ7 and
     * styleableIdsUpperQ8. Each of those is its own array object.
     */
    static public final int[] styleableIdsC = {
        16843071
    };
    /**
     * Position 6 reads 2130968928 in styleableIdsA. Positions 3 through 8 there hold the
     * consecutive run 2130968925–2130968930.
     */
    static public final int attrIndexC0 = 6;
    /**
     * An empty array of length 0: a loop over it runs zero times and any indexed read throws
     * ArrayIndexOutOfBoundsException. It is still a non-null object, so a caller iterating it
     * needs no null check.
     */
    static public final int[] styleableIdsD = { };
    /**
     * Six ascending values. Five of them (2130968656, 2130968663, 2130969196, 2130969939,
     * 2130970093) also occur in styleableIdsA; only 2130968826 does not. Position 2 here holds
     * that extra value, so positions 2 and later do not line up with styleableIdsA.
     */
    static public final int[] styleableIdsE = {
        2130968656, 2130968663, 2130968826, 2130969196, 2130969939, 2130970093
    };
    /**
     * Position 0 is the first element of any non-empty array. Here it would read 2130968656, the
     * same value found at position 0 of styleableIdsA. On styleableIdsD or styleableIdsZ it
     * throws, because both are empty.
     */
    static public final int attrIndexE3 = 0;
    /**
     * Position 1 reads 2130968663 in styleableIdsE and in styleableIdsA alike, since both arrays
     * start with the same two values.
     */
    static public final int attrIndexE4 = 1;
    /**
     * 67 needs at least 68 elements; styleableIdsE has 6. Among the arrays here, styleableIdsQ7
     * (74) and styleableIdsUpperE (127) are long enough.
     */
    static public final int attrIndexE8 = 67;
    /**
     * Two values, so only positions 0 and 1 are valid.
     */
    static public final int[] styleableIdsF = {
        2130969066, 2130969241
    };
    /**
     * Eight ascending values: one from the lower 168xxxxx range first, then seven larger ones.
     * 16842994 appears again in styleableIdsX6 and styleableIdsUpperX8.
     */
    static public final int[] styleableIdsG = {
        16842994, 2130968731, 2130968734, 2130969378, 2130969379, 2130969686, 2130969846, 2130969854
    };
    /**
     * Same six values in the same order as styleableIdsS6, but a separate array object. The two
     * compare unequal with == and equal with Arrays.equals, and writing into one is not seen
     * through the other.
     */
    static public final int[] styleableIdsH = {
        16843036, 16843156, 16843157, 16843158, 16843532, 16843533
    };
    /**
     * Two values. 16842960 also appears in styleableIdsUpperB2, styleableIdsR6 and
     * styleableIdsUpperS8, among others. 16843161 is the first value of styleableIdsJ and the only
     * value of styleableIdsT6.
     */
    static public final int[] styleableIdsI = {
        16842960, 16843161
    };
    /**
     * Four ascending values. The first, 16843161, is the last value of styleableIdsI, and 16843849
     * through 16843851 are consecutive.
     */
    static public final int[] styleableIdsJ = {
        16843161, 16843849, 16843850, 16843851
    };
    /**
     * Nine ascending values: three from the 168xxxxx range, then six larger ones. Position 3 holds
     * 2130969034, which styleableIdsM2 holds as its single value.
     */
    static public final int[] styleableIdsK = {
        16842964, 16843919, 16844096, 2130969034, 2130969067, 2130969367, 2130969368, 2130969369,
        2130969899
    };
    /**
     * Four ascending values in two adjacent pairs: 2130969889–2130969890 and
     * 2130969894–2130969895.
     */
    static public final int[] styleableIdsU = {
        2130969889, 2130969890, 2130969894, 2130969895
    };
    /**
     * Three consecutive integers, 2130969363 to 2130969365, so position p holds 2130969363 + p.
     */
    static public final int[] styleableIdsV = {
        2130969363, 2130969364, 2130969365
    };
    /**
     * Empty like styleableIdsD but a distinct object: every indexed read throws, and == between
     * the two is false.
     */
    static public final int[] styleableIdsZ = { };
    /**
     * Four values, one from the 168xxxxx range first, then three larger in ascending order.
     */
    static public final int[] styleableIdsUpperA = {
        16843033, 2130969878, 2130970076, 2130970077
    };
    /**
     * Four values. The first, 16843074, also sits at position 2 of styleableIdsV6.
     */
    static public final int[] styleableIdsUpperB = {
        16843074, 2130970070, 2130970071, 2130970072
    };
    /**
     * Seven values, all in the 168xxxxx range. The first, 16842804, also opens styleableIdsUpperD,
     * styleableIdsZ0, styleableIdsUpperC4, styleableIdsUpperJ5, styleableIdsUpperK5,
     * styleableIdsUpperL8 and styleableIdsUpperQ8.
     */
    static public final int[] styleableIdsUpperC = {
        16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667
    };
    /**
     * Twenty-two ascending values. Four of them, 2130969171, 2130969181, 2130969988 and
     * 2130970043, are also the last four values of styleableIdsA7; here 2130969288 and 2130969371
     * sit between them.
     */
    static public final int[] styleableIdsUpperD = {
        16842804, 2130968649, 2130968650, 2130968651, 2130968652, 2130968653, 2130969011, 2130969012,
        2130969013, 2130969014, 2130969016, 2130969017, 2130969018, 2130969019, 2130969038, 2130969103,
        2130969171, 2130969181, 2130969288, 2130969371, 2130969988, 2130970043
    };
    /**
     * 127 values, positions 0 through 126. That is longer than the largest position constant in
     * the class, 73. Positions 2 through 14 hold consecutive values, so position p there holds
     * 2130968576 + p; position 15 jumps to 2130968592.
     */
    static public final int[] styleableIdsUpperE = {
        16842839, 16842926, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583,
        2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968592,
        2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600,
        2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608,
        2130968609, 2130968610, 2130968616, 2130968620, 2130968621, 2130968622, 2130968623, 2130968646,
        2130968704, 2130968723, 2130968724, 2130968725, 2130968726, 2130968727, 2130968736, 2130968737,
        2130968772, 2130968783, 2130968839, 2130968840, 2130968841, 2130968843, 2130968844, 2130968845,
        2130968846, 2130968871, 2130968873, 2130968895, 2130968940, 2130968989, 2130968994, 2130968995,
        2130969001, 2130969006, 2130969024, 2130969025, 2130969029, 2130969030, 2130969032, 2130969210,
        2130969229, 2130969374, 2130969375, 2130969376, 2130969377, 2130969380, 2130969381, 2130969382,
        2130969383, 2130969384, 2130969385, 2130969386, 2130969387, 2130969388, 2130969721, 2130969722,
        2130969723, 2130969745, 2130969747, 2130969783, 2130969785, 2130969786, 2130969787, 2130969812,
        2130969817, 2130969819, 2130969820, 2130969866, 2130969867, 2130969951, 2130970011, 2130970013,
        2130970014, 2130970015, 2130970017, 2130970018, 2130970019, 2130970020, 2130970031, 2130970032,
        2130970096, 2130970097, 2130970099, 2130970100, 2130970153, 2130970168, 2130970169, 2130970170,
        2130970171, 2130970172, 2130970173, 2130970174, 2130970175, 2130970176, 2130970177
    };
    /**
     * Twenty-seven ascending values, positions 0 through 26. The run from 2130968667 to 2130968683
     * skips 2130968672, so positions after that gap are one behind a plain count.
     */
    static public final int[] styleableIdsUpperF = {
        2130968644, 2130968657, 2130968667, 2130968668, 2130968669, 2130968670, 2130968671, 2130968673,
        2130968674, 2130968675, 2130968676, 2130968677, 2130968678, 2130968679, 2130968680, 2130968681,
        2130968682, 2130968683, 2130969212, 2130969213, 2130969287, 2130969567, 2130969572, 2130969697,
        2130969699, 2130970150, 2130970151
    };
    /**
     * Nine ascending values, opening with 16843065 from the 168xxxxx range.
     */
    static public final int[] styleableIdsH0 = {
        16843065, 2130969201, 2130969236, 2130969584, 2130969838, 2130969840, 2130970108, 2130970111,
        2130970116
    };
    /**
     * Seventeen ascending values. Positions 13 to 15 hold 2130969713, 2130969715 and 2130969716, a
     * trio that also appears in styleableIdsV0 and styleableIdsUpperG2.
     */
    static public final int[] styleableIdsQ0 = {
        2130968618, 2130968665, 2130969034, 2130969085, 2130969086, 2130969087, 2130969088, 2130969089,
        2130969090, 2130969091, 2130969205, 2130969579, 2130969689, 2130969713, 2130969715, 2130969716,
        2130969797
    };
    /**
     * Five values, ending with the pair 2130969824 and 2130969832, which is exactly the content of
     * styleableIdsU4.
     */
    static public final int[] styleableIdsR0 = {
        16843072, 2130968915, 2130969253, 2130969824, 2130969832
    };
    /**
     * Twenty-four ascending values. The run 2130968690 to 2130968699 lacks 2130968695, the single
     * value of styleableIdsUpperH5, so positions from 2130968696 onward are one lower than a plain
     * count.
     */
    static public final int[] styleableIdsV0 = {
        16843039, 16843040, 16843840, 2130968665, 2130968690, 2130968691, 2130968692, 2130968693,
        2130968694, 2130968696, 2130968697, 2130968698, 2130968699, 2130969189, 2130969514, 2130969515,
        2130969516, 2130969713, 2130969715, 2130969716, 2130969720, 2130969824, 2130969832, 2130969837
    };
    /**
     * A single value; only position 0 is valid.
     */
    static public final int[] styleableIdsT0 = {
        2130968627
    };
    /**
     * Two values, positions 0 and 1.
     */
    static public final int[] styleableIdsU0 = {
        2130969782, 2130969835
    };
    /**
     * Thirteen ascending values, a different array from styleableIdsV0. It begins with 16843071
     * and 16843072, a pair that appears in the same order inside styleableIdsE2. Five of its
     * values (2130968931, 2130968932, 2130968934, 2130968935, 2130968937) also occur in
     * styleableIdsUpperW5.
     */
    static public final int[] styleableIdsV0Upper = {
        16843071, 16843072, 2130968747, 2130968748, 2130968749, 2130968751, 2130968752, 2130968753,
        2130968931, 2130968932, 2130968934, 2130968935, 2130968937
    };
    /**
     * Eleven consecutive integers from 2130968755 to 2130968765, so position p holds 2130968755 +
     * p. For example, position 4 holds 2130968759.
     */
    static public final int[] styleableIdsW0 = {
        2130968755, 2130968756, 2130968757, 2130968758, 2130968759, 2130968760, 2130968761, 2130968762,
        2130968763, 2130968764, 2130968765
    };
    /**
     * Four values: 16843016 first, then the consecutive run 2130968769 to 2130968771.
     */
    static public final int[] styleableIdsY0 = {
        16843016, 2130968769, 2130968770, 2130968771
    };
    /**
     * Forty-two ascending values: seven from the 168xxxxx range, then thirty-five larger ones,
     * with 2130969824 and 2130969832 adjacent near the end.
     */
    static public final int[] styleableIdsZ0 = {
        16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968775, 2130968776,
        2130968780, 2130968781, 2130968784, 2130968785, 2130968786, 2130968788, 2130968789, 2130968790,
        2130968791, 2130968792, 2130968793, 2130968794, 2130968799, 2130968800, 2130968801, 2130968803,
        2130968819, 2130968820, 2130968821, 2130968822, 2130968823, 2130968824, 2130968825, 2130969053,
        2130969202, 2130969216, 2130969221, 2130969799, 2130969824, 2130969832, 2130969842, 2130970033,
        2130970048
    };
    /**
     * Seven ascending values, positions 0 through 6.
     */
    static public final int[] styleableIdsO1 = {
        2130968774, 2130968795, 2130968796, 2130968797, 2130969821, 2130969855, 2130969857
    };
    /**
     * Three ascending values.
     */
    static public final int[] styleableIdsP1 = {
        2130969237, 2130969239, 2130969240
    };
    /**
     * Two values.
     */
    static public final int[] styleableIdsT1 = {
        2130968815, 2130968818
    };
    /**
     * Three values. 2130969545 at position 1 is also the only value of styleableIdsUpperA5.
     */
    static public final int[] styleableIdsW1 = {
        2130968816, 2130969545, 2130969822
    };
    /**
     * Twenty-four ascending values in one list; 2130969069 through 2130969076 form a consecutive
     * run at positions 4 through 11.
     */
    static public final int[] styleableIdsA2 = {
        2130968830, 2130968831, 2130968832, 2130968938, 2130969069, 2130969070, 2130969071, 2130969072,
        2130969073, 2130969074, 2130969075, 2130969076, 2130969084, 2130969183, 2130969571, 2130969806,
        2130969808, 2130969900, 2130970079, 2130970081, 2130970082, 2130970089, 2130970092, 2130970095
    };
    /**
     * Two consecutive values, 2130969301 and 2130969302.
     */
    static public final int[] styleableIdsB2 = {
        2130969301, 2130969302
    };
    /**
     * Five values: three from the 168xxxxx range, then two larger. 16843173 also appears in
     * styleableIdsUpperE2 and styleableIdsUpperW4.
     */
    static public final int[] styleableIdsC2 = {
        16843173, 16843551, 16844359, 2130968628, 2130969283
    };
    /**
     * Four values. The first two, 16843015 and 2130968728, are also the first two of
     * styleableIdsE4, and 2130968738 also appears in styleableIdsR4 and styleableIdsE4.
     */
    static public final int[] styleableIdsD2 = {
        16843015, 2130968728, 2130968738, 2130968739
    };
    /**
     * 124 ascending values, long enough for every position constant in the class. It differs from
     * the similar styleableIdsF2 and styleableIdsH2 in several entries, so the same position can
     * read different values across the three.
     */
    static public final int[] styleableIdsE2 = {
        16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
        16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
        16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968633, 2130968636,
        2130968685, 2130968686, 2130968687, 2130968767, 2130968920, 2130968921, 2130969010, 2130969151,
        2130969152, 2130969153, 2130969154, 2130969155, 2130969156, 2130969157, 2130969158, 2130969159,
        2130969160, 2130969161, 2130969162, 2130969163, 2130969165, 2130969166, 2130969167, 2130969168,
        2130969169, 2130969191, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308,
        2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316,
        2130969317, 2130969318, 2130969319, 2130969320, 2130969321, 2130969322, 2130969323, 2130969324,
        2130969325, 2130969326, 2130969327, 2130969328, 2130969329, 2130969330, 2130969331, 2130969332,
        2130969333, 2130969334, 2130969335, 2130969336, 2130969337, 2130969338, 2130969339, 2130969340,
        2130969341, 2130969342, 2130969343, 2130969344, 2130969345, 2130969346, 2130969347, 2130969348,
        2130969350, 2130969351, 2130969352, 2130969353, 2130969354, 2130969355, 2130969356, 2130969357,
        2130969358, 2130969361, 2130969366, 2130969634, 2130969635, 2130969729, 2130969737, 2130969743,
        2130969777, 2130969778, 2130969779, 2130970119, 2130970121, 2130970123, 2130970158
    };
    /**
     * 115 ascending values, so positions 0 through 114. It shares many values with styleableIdsE2,
     * but extras such as 16842965–16842969 near the front move every later position.
     */
    static public final int[] styleableIdsF2 = {
        16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997,
        16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699,
        16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968685, 2130968686, 2130968687,
        2130968767, 2130968807, 2130968808, 2130968809, 2130968810, 2130968811, 2130968917, 2130968920,
        2130968921, 2130969151, 2130969152, 2130969153, 2130969154, 2130969155, 2130969156, 2130969157,
        2130969158, 2130969159, 2130969160, 2130969161, 2130969162, 2130969163, 2130969165, 2130969166,
        2130969167, 2130969168, 2130969169, 2130969191, 2130969295, 2130969303, 2130969304, 2130969305,
        2130969306, 2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313,
        2130969314, 2130969315, 2130969316, 2130969317, 2130969318, 2130969319, 2130969320, 2130969321,
        2130969322, 2130969323, 2130969324, 2130969325, 2130969326, 2130969327, 2130969328, 2130969329,
        2130969330, 2130969331, 2130969332, 2130969333, 2130969334, 2130969335, 2130969336, 2130969337,
        2130969338, 2130969339, 2130969340, 2130969341, 2130969342, 2130969343, 2130969344, 2130969345,
        2130969346, 2130969347, 2130969348, 2130969350, 2130969351, 2130969352, 2130969353, 2130969354,
        2130969355, 2130969356, 2130969357, 2130969358, 2130969361, 2130969362, 2130969366
    };
    /**
     * Two values.
     */
    static public final int[] styleableIdsG2 = {
        2130968923, 2130969742
    };
    /**
     * Close to styleableIdsE2 but not identical. It adds 16843189 and 16843190 right after
     * 16843072 and lacks 2130969321, so a position that reads one value in styleableIdsE2 can read
     * another here.
     */
    static public final int[] styleableIdsH2 = {
        16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
        16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
        16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
        2130968633, 2130968636, 2130968685, 2130968686, 2130968687, 2130968767, 2130968916, 2130968920,
        2130968921, 2130968988, 2130969010, 2130969151, 2130969152, 2130969153, 2130969154, 2130969155,
        2130969156, 2130969157, 2130969158, 2130969159, 2130969160, 2130969161, 2130969162, 2130969163,
        2130969165, 2130969166, 2130969167, 2130969168, 2130969169, 2130969191, 2130969303, 2130969304,
        2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 2130969312,
        2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969318, 2130969319, 2130969320,
        2130969322, 2130969323, 2130969324, 2130969325, 2130969326, 2130969327, 2130969328, 2130969329,
        2130969330, 2130969331, 2130969332, 2130969333, 2130969334, 2130969335, 2130969336, 2130969337,
        2130969338, 2130969339, 2130969340, 2130969341, 2130969342, 2130969343, 2130969345, 2130969346,
        2130969347, 2130969348, 2130969350, 2130969351, 2130969352, 2130969353, 2130969354, 2130969355,
        2130969356, 2130969357, 2130969358, 2130969361, 2130969366, 2130969634, 2130969635, 2130969729,
        2130969737, 2130969743, 2130969779, 2130970121, 2130970123
    };
    /**
     * Two values.
     */
    static public final int[] styleableIdsI2 = {
        2130969282, 2130969898
    };
    /**
     * Seven values: 16842931 first, then six larger ones, with 2130969298–2130969300 consecutive.
     */
    static public final int[] styleableIdsJ2 = {
        16842931, 2130969298, 2130969299, 2130969300, 2130969349, 2130969359, 2130969360
    };
    /**
     * Eleven ascending values; 2130968965 through 2130968970 are consecutive at positions 1
     * through 6.
     */
    static public final int[] styleableIdsK2 = {
        2130968643, 2130968965, 2130968966, 2130968967, 2130968968, 2130968969, 2130968970, 2130968972,
        2130968973, 2130968974, 2130969581
    };
    /**
     * Eight ascending values.
     */
    static public final int[] styleableIdsL2 = {
        2130968641, 2130968642, 2130968684, 2130968838, 2130969015, 2130969188, 2130969865, 2130970054
    };
    /**
     * One value, 2130969034. It also occurs in styleableIdsA, styleableIdsK, styleableIdsQ0,
     * styleableIdsN2, styleableIdsR2, styleableIdsI3, styleableIdsC5, styleableIdsU5,
     * styleableIdsUpperJ5 and styleableIdsF6, at a different position in most of them.
     */
    static public final int[] styleableIdsM2 = {
        2130969034
    };
    /**
     * Seven ascending values; 2130969034 sits at position 1.
     */
    static public final int[] styleableIdsN2 = {
        2130968829, 2130969034, 2130969077, 2130969078, 2130969202, 2130969842, 2130969847
    };
    /**
     * Two consecutive values. styleableIdsS2 holds only the first of them, 2130968688.
     */
    static public final int[] styleableIdsO2 = {
        2130968688, 2130968689
    };
    /**
     * Seventeen ascending values. The first, 16842766, also opens styleableIdsUpperD3,
     * styleableIdsUpperN4, styleableIdsD6 and styleableIdsQ7.
     */
    static public final int[] styleableIdsR2 = {
        16842766, 2130968665, 2130968666, 2130968703, 2130969034, 2130969053, 2130969092, 2130969093,
        2130969202, 2130969214, 2130969570, 2130969773, 2130969799, 2130969824, 2130969832, 2130969842,
        2130970144
    };
    /**
     * One value, equal to position 0 of styleableIdsO2.
     */
    static public final int[] styleableIdsS2 = {
        2130968688
    };
    /**
     * Two values.
     */
    static public final int[] styleableIdsU2 = {
        2130969270, 2130969372
    };
    /**
     * Seven consecutive integers, so position p holds 2130969172 + p; position 6 holds 2130969178.
     */
    static public final int[] styleableIdsV2 = {
        2130969172, 2130969173, 2130969174, 2130969175, 2130969176, 2130969177, 2130969178
    };
    /**
     * Ten ascending values: five from the 1684xxxx range, then five larger ones.
     */
    static public final int[] styleableIdsW2 = {
        16844082, 16844083, 16844095, 16844143, 16844144, 2130969170, 2130969180, 2130969181, 2130969182,
        2130970128
    };
    /**
     * Three values.
     */
    static public final int[] styleableIdsX2 = {
        16843017, 16843264, 2130969185
    };
    /**
     * Three values. styleableIdsUpperC2 is the same list without the middle 16842960, so position
     * 1 reads 16842960 here but 16842961 there.
     */
    static public final int[] styleableIdsUpperB2 = {
        16842755, 16842960, 16842961
    };
    /**
     * Two values, the first and last of styleableIdsUpperB2.
     */
    static public final int[] styleableIdsUpperC2 = {
        16842755, 16842961
    };
    /**
     * Twelve values, all in the 168xxxxx range; 16844048 through 16844051 end it consecutively.
     */
    static public final int[] styleableIdsUpperD2 = {
        16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
        16844049, 16844050, 16844051
    };
    /**
     * Two values; 16843173 also appears in styleableIdsC2.
     */
    static public final int[] styleableIdsUpperE2 = {
        16843173, 16844052
    };
    /**
     * Fourteen ascending values; 2130969230 through 2130969233 are consecutive at positions 5
     * through 8.
     */
    static public final int[] styleableIdsUpperF2 = {
        2130968630, 2130968700, 2130968722, 2130968939, 2130968960, 2130969230, 2130969231, 2130969232,
        2130969233, 2130969710, 2130969801, 2130969802, 2130969803, 2130970160
    };
    /**
     * Eight ascending values, most of them shared with styleableIdsV0. Position 6 holds
     * 2130969718, which styleableIdsV0 lacks.
     */
    static public final int[] styleableIdsUpperG2 = {
        2130969514, 2130969515, 2130969516, 2130969713, 2130969715, 2130969716, 2130969718, 2130969720
    };
    /**
     * Nineteen ascending values, ten from the 168xxxxx range and nine larger.
     */
    static public final int[] styleableIdsUpperH2 = {
        16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
        16843560, 16843770, 16843840, 2130968964, 2130969187, 2130969634, 2130969636, 2130970119, 2130970121,
        2130970123
    };
    /**
     * Twenty-one values. The first sixteen match styleableIdsUpperK2, but positions 16 to 20 hold
     * 2130970162–2130970166 here and 2130970161–2130970165 there; position 16, for example, reads
     * 2130970162 here and 2130970161 there.
     */
    static public final int[] styleableIdsUpperI2 = {
        16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
        16843840, 2130968964, 2130969187, 2130969634, 2130969636, 2130970121, 2130970123, 2130970162,
        2130970163, 2130970164, 2130970165, 2130970166
    };
    /**
     * Twelve ascending values; 2130969731 through 2130969734 are consecutive at positions 6
     * through 9.
     */
    static public final int[] styleableIdsUpperJ2 = {
        2130968964, 2130969010, 2130969187, 2130969280, 2130969636, 2130969729, 2130969731, 2130969732,
        2130969733, 2130969734, 2130969858, 2130970121
    };
    /**
     * Twenty-one values. Position p from 16 to 20 holds 2130970145 + p, one less than the same
     * position in styleableIdsUpperI2.
     */
    static public final int[] styleableIdsUpperK2 = {
        16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
        16843840, 2130968964, 2130969187, 2130969634, 2130969636, 2130970121, 2130970123, 2130970161,
        2130970162, 2130970163, 2130970164, 2130970165
    };
    /**
     * Thirteen ascending values.
     */
    static public final int[] styleableIdsUpperL2 = {
        2130969187, 2130969636, 2130969637, 2130969638, 2130969700, 2130969702, 2130969703, 2130970125,
        2130970126, 2130970127, 2130970155, 2130970156, 2130970157
    };
    /**
     * Ascending values shared in large part with styleableIdsE2 and styleableIdsF2. It ends with
     * 2130969568, 2130969575, 2130969583 and 2130969587, which neither of those holds.
     */
    static public final int[] styleableIdsUpperM2 = {
        16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
        2130968685, 2130968686, 2130968687, 2130968767, 2130968920, 2130968921, 2130969191, 2130969303,
        2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310, 2130969311,
        2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969318, 2130969319,
        2130969320, 2130969321, 2130969322, 2130969323, 2130969324, 2130969325, 2130969326, 2130969327,
        2130969328, 2130969329, 2130969330, 2130969331, 2130969332, 2130969333, 2130969334, 2130969335,
        2130969336, 2130969338, 2130969339, 2130969340, 2130969341, 2130969342, 2130969343, 2130969344,
        2130969345, 2130969346, 2130969347, 2130969348, 2130969350, 2130969351, 2130969352, 2130969353,
        2130969354, 2130969355, 2130969356, 2130969357, 2130969358, 2130969361, 2130969366, 2130969568,
        2130969575, 2130969583, 2130969587
    };
    /**
     * Nine ascending values.
     */
    static public final int[] styleableIdsUpperN2 = {
        16842927, 16842948, 16843046, 16843047, 16843048, 2130968999, 2130969004, 2130969577, 2130969841
    };
    /**
     * Four values, all in the 168xxxxx range, starting with 16842931.
     */
    static public final int[] styleableIdsUpperO2 = {
        16842931, 16842996, 16842997, 16843137
    };
    /**
     * Two values.
     */
    static public final int[] styleableIdsUpperP2 = {
        2130969234, 2130969238
    };
    /**
     * Two consecutive values.
     */
    static public final int[] styleableIdsUpperS2 = {
        16843436, 16843437
    };
    /**
     * Five values; the first four, 2130968658 to 2130968661, are consecutive.
     */
    static public final int[] styleableIdsUpperT2 = {
        2130968658, 2130968659, 2130968660, 2130968661, 2130968665
    };
    /**
     * Six consecutive integers, so position p holds 2130969517 + p.
     */
    static public final int[] styleableIdsUpperZ2 = {
        2130969517, 2130969518, 2130969519, 2130969520, 2130969521, 2130969522
    };
    /**
     * Seven values; 2130969850 through 2130969853 end it consecutively.
     */
    static public final int[] styleableIdsA3 = {
        16843296, 16843916, 2130969023, 2130969850, 2130969851, 2130969852, 2130969853
    };
    /**
     * Twenty-two ascending values. Positions 1 to 4 hold 16843191–16843194, the same run that
     * opens styleableIdsS3 at positions 0 to 3.
     */
    static public final int[] styleableIdsI3 = {
        16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968665, 2130968666, 2130968948,
        2130969034, 2130969215, 2130969217, 2130969218, 2130969219, 2130969222, 2130969223, 2130969799,
        2130969824, 2130969832, 2130969927, 2130969928, 2130970094
    };
    /**
     * Four values.
     */
    static public final int[] styleableIdsUpperD3 = {
        16842766, 2130968773, 2130969821, 2130969857
    };
    /**
     * Eleven ascending values; 2130968975 through 2130968978 are consecutive at positions 2
     * through 5.
     */
    static public final int[] styleableIdsUpperI3 = {
        16843277, 2130968665, 2130968975, 2130968976, 2130968977, 2130968978, 2130969696, 2130969784,
        2130970178, 2130970179, 2130970180
    };
    /**
     * Ten values. The first four equal positions 1 to 4 of styleableIdsI3, one place earlier here:
     * position 0 reads 16843191 here, and position 1 does in styleableIdsI3.
     */
    static public final int[] styleableIdsS3 = {
        16843191, 16843192, 16843193, 16843194, 2130969251, 2130969263, 2130969264, 2130969271,
        2130969272, 2130969277
    };
    /**
     * Thirteen ascending values, with 2130968777 through 2130968780 consecutive at positions 3
     * through 6.
     */
    static public final int[] styleableIdsD4 = {
        16843237, 2130968750, 2130968775, 2130968777, 2130968778, 2130968779, 2130968780, 2130969799,
        2130969824, 2130969832, 2130969891, 2130969927, 2130969928
    };
    /**
     * Eleven ascending values; 2130970146 at the end is also the only value of styleableIdsW6.
     */
    static public final int[] styleableIdsE4 = {
        16843015, 2130968728, 2130968730, 2130968732, 2130968733, 2130968738, 2130968766, 2130968782,
        2130969056, 2130969063, 2130970146
    };
    /**
     * Two values.
     */
    static public final int[] styleableIdsP4 = {
        2130969892, 2130969893
    };
    /**
     * Five ascending values.
     */
    static public final int[] styleableIdsQ4 = {
        2130969000, 2130969002, 2130969003, 2130969005, 2130969289
    };
    /**
     * Two values, both also present in styleableIdsE4, where they sit at positions 5 and 10.
     */
    static public final int[] styleableIdsR4 = {
        2130968738, 2130970146
    };
    /**
     * Exactly 2130969824 then 2130969832. That adjacent pair also appears in styleableIdsR0,
     * styleableIdsV0, styleableIdsZ0, styleableIdsI3, styleableIdsD4, styleableIdsT5,
     * styleableIdsU5, styleableIdsUpperW5, styleableIdsUpperX5, styleableIdsF6, styleableIdsQ7 and
     * styleableIdsR2.
     */
    static public final int[] styleableIdsU4 = {
        2130969824, 2130969832
    };
    /**
     * Seven values in two consecutive runs: 2130970057–2130970060 and 2130970112–2130970114.
     */
    static public final int[] styleableIdsX4 = {
        2130970057, 2130970058, 2130970059, 2130970060, 2130970112, 2130970113, 2130970114
    };
    /**
     * Three values. styleableIdsUpperC4 has the same last two but a different first value.
     */
    static public final int[] styleableIdsY4 = {
        16843958, 16844159, 2130969371
    };
    static public final int[] styleableIdsUpperC4 = {
        16842804, 16844159, 2130969371
    };
    /**
     * Three ascending values.
     */
    static public final int[] styleableIdsUpperG4 = {
        2130968665, 2130968817, 2130969281
    };
    /**
     * Five ascending values.
     */
    static public final int[] styleableIdsUpperH4 = {
        2130969391, 2130969393, 2130969689, 2130969936, 2130970080
    };
    /**
     * Six values, all in the 168xxxxx range, with 16843230 through 16843232 consecutive.
     */
    static public final int[] styleableIdsUpperN4 = {
        16842766, 16842960, 16843156, 16843230, 16843231, 16843232
    };
    /**
     * Ascending values: thirteen from the 168xxxxx range first, then ten larger ones.
     */
    static public final int[] styleableIdsUpperO4 = {
        16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
        16843235, 16843236, 16843237, 16843375, 2130968591, 2130968611, 2130968613, 2130968629, 2130968924,
        2130969222, 2130969223, 2130969698, 2130969839, 2130970102
    };
    /**
     * Nine values; 16843052 through 16843057 are consecutive at positions 1 through 6.
     */
    static public final int[] styleableIdsUpperP4 = {
        16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969772, 2130969929
    };
    /**
     * Six consecutive integers, so position p holds 2130969588 + p.
     */
    static public final int[] styleableIdsUpperQ4 = {
        2130969588, 2130969589, 2130969590, 2130969591, 2130969592, 2130969593
    };
    /**
     * Ten ascending values.
     */
    static public final int[] styleableIdsUpperR4 = {
        2130968633, 2130968636, 2130969010, 2130969633, 2130969635, 2130969729, 2130969777, 2130969778,
        2130969779, 2130970121
    };
    /**
     * Two values.
     */
    static public final int[] styleableIdsUpperS4 = {
        2130969701, 2130969704
    };
    /**
     * Six ascending values.
     */
    static public final int[] styleableIdsUpperT4 = {
        2130968639, 2130968961, 2130969295, 2130969594, 2130969634, 2130969843
    };
    /**
     * Two values.
     */
    static public final int[] styleableIdsUpperU4 = {
        2130968979, 2130969296
    };
    /**
     * Three consecutive values, 2130969985 to 2130969987.
     */
    static public final int[] styleableIdsUpperV4 = {
        2130969985, 2130969986, 2130969987
    };
    /**
     * Five values: three from the 168xxxxx range, then two larger.
     */
    static public final int[] styleableIdsUpperW4 = {
        16843093, 16843097, 16843173, 2130969513, 2130969824
    };
    /**
     * Sixteen ascending values, with 2130969034 at position 2.
     */
    static public final int[] styleableIdsC5 = {
        2130968614, 2130968665, 2130969034, 2130969249, 2130969250, 2130969255, 2130969256, 2130969260,
        2130969261, 2130969262, 2130969274, 2130969275, 2130969276, 2130969277, 2130969286, 2130969578
    };
    /**
     * Eight ascending values, ending with the pair that makes up styleableIdsU4.
     */
    static public final int[] styleableIdsT5 = {
        2130969195, 2130969258, 2130969580, 2130969713, 2130969718, 2130969720, 2130969824, 2130969832
    };
    /**
     * Thirty-six ascending values: four from the 168xxxxx range, then thirty-two larger ones, so
     * positions 0 through 35.
     */
    static public final int[] styleableIdsU5 = {
        16842931, 16842964, 16842973, 16843039, 2130968706, 2130969002, 2130969003, 2130969021,
        2130969034, 2130969195, 2130969250, 2130969252, 2130969254, 2130969255, 2130969256, 2130969257,
        2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269,
        2130969273, 2130969275, 2130969277, 2130969278, 2130969578, 2130969824, 2130969832, 2130969930,
        2130969931, 2130969932, 2130969933, 2130970103
    };
    /**
     * Two values.
     */
    static public final int[] styleableIdsV5 = {
        2130968814, 2130969984
    };
    /**
     * Nineteen ascending values; 2130969873 through 2130969877 are consecutive at positions 11
     * through 15.
     */
    static public final int[] styleableIdsW5 = {
        2130968645, 2130969007, 2130969008, 2130969009, 2130969370, 2130969564, 2130969574, 2130969639,
        2130969694, 2130969706, 2130969800, 2130969873, 2130969874, 2130969875, 2130969876, 2130969877,
        2130970104, 2130970105, 2130970106
    };
    /**
     * Three values.
     */
    static public final int[] styleableIdsX5 = {
        16843126, 16843465, 2130969709
    };
    /**
     * A single value; only position 0 is valid.
     */
    static public final int[] styleableIdsY5 = {
        2130969888
    };
    /**
     * Five values: two from the 168xxxxx range, then three larger.
     */
    static public final int[] styleableIdsZ5 = {
        16842972, 16843551, 2130969337, 2130969634, 2130970158
    };
    /**
     * A single value, also found at position 1 of styleableIdsW1.
     */
    static public final int[] styleableIdsUpperA5 = {
        2130969545
    };
    /**
     * Two values.
     */
    static public final int[] styleableIdsUpperC5 = {
        2130969585, 2130970149
    };
    /**
     * Two values.
     */
    static public final int[] styleableIdsUpperD5 = {
        2130969712, 2130969719
    };
    /**
     * Twelve values; 2130969094 through 2130969098 are consecutive at positions 3 through 7.
     */
    static public final int[] styleableIdsUpperE5 = {
        16842948, 16842987, 16842993, 2130969094, 2130969095, 2130969096, 2130969097, 2130969098,
        2130969297, 2130969798, 2130969864, 2130969879
    };
    /**
     * A single value.
     */
    static public final int[] styleableIdsUpperG5 = {
        2130969243
    };
    /**
     * A single value, the one missing from the 2130968690–2130968699 run in styleableIdsV0.
     */
    static public final int[] styleableIdsUpperH5 = {
        2130968695
    };
    /**
     * Thirteen ascending values, opening with 16842804.
     */
    static public final int[] styleableIdsUpperJ5 = {
        16842804, 16843087, 16843088, 2130968665, 2130968980, 2130968982, 2130969034, 2130969184,
        2130969203, 2130969689, 2130969927, 2130969928, 2130970078
    };
    /**
     * Twenty-nine ascending values: seven from the 168xxxxx range, then twenty-two larger.
     */
    static public final int[] styleableIdsUpperK5 = {
        16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968634, 2130968635,
        2130968648, 2130968655, 2130968665, 2130968819, 2130968914, 2130968981, 2130969190, 2130969195,
        2130969203, 2130969224, 2130969294, 2130969780, 2130969781, 2130969809, 2130969810, 2130969811,
        2130969934, 2130969943, 2130970145, 2130970159
    };
    /**
     * Ten values from 2130968943 to 2130968953, skipping 2130968948, so position p holds
     * 2130968943 + p only up to position 4.
     */
    static public final int[] styleableIdsUpperL5 = {
        2130968943, 2130968944, 2130968945, 2130968946, 2130968947, 2130968949, 2130968950, 2130968951,
        2130968952, 2130968953
    };
    /**
     * Eleven ascending values; 2130968931 through 2130968937 are consecutive at positions 0
     * through 6.
     */
    static public final int[] styleableIdsUpperW5 = {
        2130968931, 2130968932, 2130968933, 2130968934, 2130968935, 2130968936, 2130968937, 2130969824,
        2130969832, 2130969927, 2130969928
    };
    /**
     * Eight values. The first five match the first five of styleableIdsV0, after which the two
     * lists diverge.
     */
    static public final int[] styleableIdsUpperX5 = {
        16843039, 16843040, 16843840, 2130968665, 2130968690, 2130968942, 2130969824, 2130969832
    };
    /**
     * Twenty-five ascending values: five from the 168xxxxx range, then twenty larger.
     */
    static public final int[] styleableIdsD6 = {
        16842766, 16842788, 16843078, 16843486, 16843487, 2130969192, 2130969193, 2130969284, 2130969285,
        2130969586, 2130970055, 2130970056, 2130970061, 2130970062, 2130970063, 2130970067, 2130970068,
        2130970069, 2130970073, 2130970074, 2130970075, 2130970108, 2130970109, 2130970110, 2130970115
    };
    /**
     * Three consecutive values, 2130969860 to 2130969862.
     */
    static public final int[] styleableIdsE6 = {
        2130969860, 2130969861, 2130969862
    };
    /**
     * Ten ascending values ending with the styleableIdsU4 pair.
     */
    static public final int[] styleableIdsF6 = {
        16843039, 2130968612, 2130968637, 2130968662, 2130968665, 2130968666, 2130969034, 2130969565,
        2130969824, 2130969832
    };
    /**
     * Five values: four from the 168xxxxx range, then 2130969746.
     */
    static public final int[] styleableIdsQ6 = {
        16842930, 16843126, 16843131, 16843362, 2130969746
    };
    /**
     * Two values. 2130968922 is also position 0 of styleableIdsUpperT8.
     */
    static public final int[] styleableIdsR6 = {
        16842960, 2130968922
    };
    /**
     * Same contents as styleableIdsH, held in a separate array object.
     */
    static public final int[] styleableIdsS6 = {
        16843036, 16843156, 16843157, 16843158, 16843532, 16843533
    };
    /**
     * One value, 16843161, also held by styleableIdsI and styleableIdsJ.
     */
    static public final int[] styleableIdsT6 = {
        16843161
    };
    /**
     * A single value.
     */
    static public final int[] styleableIdsU6 = {
        2130968983
    };
    /**
     * Fourteen ascending values; 2130970064 through 2130970066 are consecutive at positions 8
     * through 10.
     */
    static public final int[] styleableIdsV6 = {
        16843044, 16843045, 16843074, 2130969845, 2130969872, 2130969947, 2130969948, 2130969952,
        2130970064, 2130970065, 2130970066, 2130970107, 2130970117, 2130970118
    };
    /**
     * A single value, the last value of styleableIdsE4.
     */
    static public final int[] styleableIdsW6 = {
        2130970146
    };
    /**
     * Three values, all in the 168xxxxx range.
     */
    static public final int[] styleableIdsX6 = {
        16842754, 16842994, 16843087
    };
    /**
     * Twenty-seven values. Position p holds 2130969955 + p for p from 0 to 21; 2130969977 and
     * 2130969980 are absent, so position 22 holds 2130969978.
     */
    static public final int[] styleableIdsY6 = {
        2130969955, 2130969956, 2130969957, 2130969958, 2130969959, 2130969960, 2130969961, 2130969962,
        2130969963, 2130969964, 2130969965, 2130969966, 2130969967, 2130969968, 2130969969, 2130969970,
        2130969971, 2130969972, 2130969973, 2130969974, 2130969975, 2130969976, 2130969978, 2130969979,
        2130969981, 2130969982, 2130969983
    };
    /**
     * Sixteen ascending values; its last four also appear in styleableIdsUpperD.
     */
    static public final int[] styleableIdsA7 = {
        16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
        16843108, 16843692, 16844165, 2130969171, 2130969181, 2130969988, 2130970043
    };
    /**
     * A single value.
     */
    static public final int[] styleableIdsO7 = {
        2130970038
    };
    /**
     * Seventy-four values, positions 0 through 73. Positions 7 to 17 are consecutive, so position
     * p there holds 2130968704 + p: position 17 holds 2130968721. Position 73 holds 2130969942.
     */
    static public final int[] styleableIdsQ7 = {
        16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968711, 2130968712,
        2130968713, 2130968714, 2130968715, 2130968716, 2130968717, 2130968718, 2130968719, 2130968720,
        2130968721, 2130968954, 2130968955, 2130968956, 2130968957, 2130968958, 2130968959, 2130968962,
        2130968963, 2130969043, 2130969044, 2130969045, 2130969046, 2130969047, 2130969048, 2130969049,
        2130969050, 2130969057, 2130969058, 2130969059, 2130969060, 2130969061, 2130969062, 2130969064,
        2130969065, 2130969068, 2130969197, 2130969198, 2130969199, 2130969200, 2130969206, 2130969207,
        2130969208, 2130969209, 2130969724, 2130969725, 2130969726, 2130969727, 2130969728, 2130969739,
        2130969740, 2130969741, 2130969769, 2130969770, 2130969771, 2130969824, 2130969832, 2130969881,
        2130969882, 2130969883, 2130969884, 2130969885, 2130969886, 2130969887, 2130969940, 2130969941,
        2130969942
    };
    /**
     * Three values, 16842804 first.
     */
    static public final int[] styleableIdsUpperL8 = {
        16842804, 2130969051, 2130969052
    };
    /**
     * Thirty ascending values, ten of them shared with styleableIdsA.
     */
    static public final int[] styleableIdsUpperP8 = {
        16842927, 16843072, 2130968729, 2130968827, 2130968828, 2130968925, 2130968926, 2130968927,
        2130968928, 2130968929, 2130968930, 2130969390, 2130969392, 2130969566, 2130969578, 2130969687,
        2130969688, 2130969746, 2130969935, 2130969937, 2130969938, 2130970079, 2130970083, 2130970084,
        2130970085, 2130970086, 2130970087, 2130970088, 2130970090, 2130970091
    };
    /**
     * Eight values: seven from the 168xxxxx range, then 2130968665.
     */
    static public final int[] styleableIdsUpperQ8 = {
        16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968665
    };
    /**
     * Twelve values; 16843552 through 16843560 are consecutive at positions 0 through 8.
     */
    static public final int[] styleableIdsUpperR8 = {
        16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
        16843770, 16843840, 2130970119
    };
    /**
     * Eleven ascending values.
     */
    static public final int[] styleableIdsUpperS8 = {
        16842960, 2130968654, 2130968918, 2130968919, 2130969027, 2130969296, 2130969631, 2130969729,
        2130969880, 2130970120, 2130970122
    };
    /**
     * Five values; 2130969793 through 2130969796 are consecutive at positions 1 through 4.
     */
    static public final int[] styleableIdsUpperT8 = {
        2130968922, 2130969793, 2130969794, 2130969795, 2130969796
    };
    /**
     * Five values: two from the 168xxxxx range, then three larger.
     */
    static public final int[] styleableIdsUpperU8 = {
        16842752, 16842970, 2130969714, 2130969717, 2130970053
    };
    /**
     * Three values, in the same order as they appear, with other values between them, in
     * styleableIdsI3.
     */
    static public final int[] styleableIdsUpperV8 = {
        16842964, 2130968665, 2130968666
    };
    /**
     * A single value, 16842948, which also opens styleableIdsE2, styleableIdsF2, styleableIdsH2
     * and styleableIdsUpperM2.
     */
    static public final int[] styleableIdsUpperW8 = {
        16842948
    };
    /**
     * Three values, all in the 168xxxxx range.
     */
    static public final int[] styleableIdsUpperX8 = {
        16842960, 16842994, 16842995
    };
    /**
     * The remaining position constants follow the arrays. Declaration order changes nothing at run
     * time, because no initializer reads another field.
     */
    static public final int attrIndexB4 = 2;
    static public final int attrIndexB5 = 0;
    static public final int attrIndexB6 = 2;
    /**
     * 28 is the last position of a 29-element array; in styleableIdsA it reads 2130970093.
     */
    static public final int attrIndexB1 = 28;
    static public final int attrIndexB3 = 20;
    static public final int attrIndexB7 = 10;
    /**
     * 64 needs at least 65 elements. Among the arrays here, styleableIdsQ7, styleableIdsUpperE and
     * the three large ones near styleableIdsE2 qualify.
     */
    static public final int attrIndexB8 = 64;
    /**
     * 29 is a valid position only in arrays of 30 or more elements; styleableIdsA, with 29, ends
     * at position 28.
     */
    static public final int attrIndexC1 = 29;
    static public final int attrIndexC3 = 21;
    static public final int attrIndexC6 = 3;
    static public final int attrIndexC7 = 11;
    static public final int attrIndexC8 = 65;
    static public final int attrIndexD0 = 7;
    static public final int attrIndexD1 = 30;
    static public final int attrIndexD4 = 0;
    static public final int attrIndexD6 = 4;
    static public final int attrIndexD7 = 12;
    static public final int attrIndexD8 = 66;
    static public final int attrIndexE0 = 8;
    static public final int attrIndexE1 = 31;
    static public final int attrIndexE6 = 5;
    static public final int attrIndexE7 = 13;
    static public final int attrIndexF0 = 9;
    static public final int attrIndexF1 = 32;
    static public final int attrIndexF3 = 1;
    static public final int attrIndexF4 = 2;
    static public final int attrIndexF5 = 0;
    static public final int attrIndexF6 = 6;
    static public final int attrIndexF7 = 14;
    static public final int attrIndexF8 = 68;
    /**
     * From attrIndexG to attrIndexZ the values run 0 to 19, one apart, so each letter reads the
     * next slot of whatever array it is used with.
     */
    static public final int attrIndexG = 0;
    static public final int attrIndexG0 = 10;
    static public final int attrIndexG1 = 33;
    static public final int attrIndexG3 = 2;
    static public final int attrIndexG6 = 7;
    static public final int attrIndexG7 = 15;
    static public final int attrIndexG8 = 69;
    static public final int attrIndexH = 1;
    static public final int attrIndexH0 = 11;
    static public final int attrIndexH1 = 34;
    static public final int attrIndexH3 = 3;
    static public final int attrIndexH6 = 8;
    static public final int attrIndexH7 = 16;
    static public final int attrIndexH8 = 70;
    static public final int attrIndexI = 2;
    static public final int attrIndexI0 = 12;
    static public final int attrIndexI1 = 35;
    static public final int attrIndexI4 = 0;
    static public final int attrIndexI5 = 0;
    static public final int attrIndexI6 = 9;
    static public final int attrIndexI7 = 17;
    /**
     * Position 71 needs an array of 72 or more elements, such as styleableIdsQ7, where it reads
     * 2130969941.
     */
    static public final int attrIndexI8 = 71;
    static public final int attrIndexJ = 3;
    /**
     * Position 13 reads 2130968589 in styleableIdsUpperE, by the rule 2130968576 + p for positions
     * 2 to 14.
     */
    static public final int attrIndexJ0 = 13;
    static public final int attrIndexJ1 = 36;
    static public final int attrIndexJ3 = 1;
    static public final int attrIndexJ4 = 1;
    static public final int attrIndexJ6 = 10;
    static public final int attrIndexJ7 = 18;
    static public final int attrIndexJ8 = 72;
    static public final int attrIndexK = 4;
    static public final int attrIndexK0 = 14;
    static public final int attrIndexK1 = 37;
    static public final int attrIndexK3 = 2;
    static public final int attrIndexK4 = 2;
    static public final int attrIndexK6 = 11;
    static public final int attrIndexK7 = 19;
    /**
     * 73 is the largest position constant in the class. It is the last slot of the 74-element
     * styleableIdsQ7, which holds 2130969942 there; any shorter array throws for it.
     */
    static public final int attrIndexK8 = 73;
    static public final int attrIndexL = 5;
    static public final int attrIndexL0 = 15;
    /**
     * attrIndexK1 is 37 and attrIndexL1 is 39, so 38 is skipped in this run; attrIndexLowerD8
     * holds 38.
     */
    static public final int attrIndexL1 = 39;
    static public final int attrIndexL3 = 3;
    static public final int attrIndexL4 = 3;
    static public final int attrIndexL6 = 12;
    static public final int attrIndexL7 = 20;
    static public final int attrIndexM = 6;
    static public final int attrIndexM0 = 16;
    static public final int attrIndexM1 = 40;
    static public final int attrIndexM3 = 4;
    static public final int attrIndexM4 = 4;
    static public final int attrIndexM5 = 0;
    static public final int attrIndexM6 = 13;
    static public final int attrIndexM7 = 21;
    /**
     * Zero here starts a short run with attrIndexN8 = 1 and attrIndexO8 = 2, separate from the 35
     * to 73 run used by other 8-suffixed constants.
     */
    static public final int attrIndexM8 = 0;
    static public final int attrIndexN = 7;
    static public final int attrIndexN0 = 17;
    static public final int attrIndexN1 = 41;
    static public final int attrIndexN3 = 5;
    static public final int attrIndexN5 = 1;
    static public final int attrIndexN6 = 14;
    static public final int attrIndexN7 = 22;
    static public final int attrIndexN8 = 1;
    static public final int attrIndexO = 8;
    static public final int attrIndexO0 = 18;
    static public final int attrIndexO3 = 7;
    static public final int attrIndexO5 = 2;
    static public final int attrIndexO6 = 15;
    static public final int attrIndexO7 = 23;
    static public final int attrIndexO8 = 2;
    static public final int attrIndexP = 9;
    static public final int attrIndexP0 = 19;
    static public final int attrIndexP3 = 8;
    static public final int attrIndexP5 = 3;
    static public final int attrIndexP6 = 16;
    static public final int attrIndexP7 = 24;
    static public final int attrIndexQ = 10;
    static public final int attrIndexQ0 = 20;
    static public final int attrIndexQ1 = 0;
    static public final int attrIndexQ2 = 0;
    static public final int attrIndexQ3 = 9;
    static public final int attrIndexQ5 = 4;
    static public final int attrIndexQ6 = 17;
    static public final int attrIndexQ7 = 25;
    static public final int attrIndexR = 11;
    static public final int attrIndexR0 = 21;
    static public final int attrIndexR1 = 1;
    static public final int attrIndexR2 = 1;
    static public final int attrIndexR3 = 10;
    static public final int attrIndexR5 = 5;
    static public final int attrIndexR6 = 18;
    static public final int attrIndexR7 = 26;
    static public final int attrIndexS = 12;
    /**
     * The run from attrIndexA0 = 4 to attrIndexR0 = 21 steps by one, then jumps to 23 here;
     * attrIndexLowerC0 holds the skipped 22.
     */
    static public final int attrIndexS0 = 23;
    static public final int attrIndexS1 = 2;
    static public final int attrIndexS5 = 6;
    static public final int attrIndexS6 = 19;
    static public final int attrIndexS7 = 27;
    static public final int attrIndexT = 13;
    static public final int attrIndexT3 = 0;
    static public final int attrIndexT5 = 7;
    static public final int attrIndexT6 = 20;
    static public final int attrIndexT7 = 28;
    static public final int attrIndexU = 14;
    static public final int attrIndexU1 = 0;
    static public final int attrIndexU2 = 0;
    static public final int attrIndexU3 = 1;
    static public final int attrIndexU5 = 8;
    static public final int attrIndexU6 = 21;
    static public final int attrIndexU7 = 29;
    static public final int attrIndexV = 15;
    static public final int attrIndexV1 = 1;
    static public final int attrIndexV2 = 1;
    static public final int attrIndexV3 = 2;
    static public final int attrIndexV5 = 9;
    static public final int attrIndexV6 = 22;
    static public final int attrIndexV7 = 30;
    static public final int attrIndexW = 16;
    static public final int attrIndexW2 = 2;
    static public final int attrIndexW3 = 3;
    static public final int attrIndexW6 = 23;
    static public final int attrIndexW7 = 31;
    static public final int attrIndexX = 17;
    static public final int attrIndexX0 = 0;
    static public final int attrIndexX1 = 0;
    static public final int attrIndexX2 = 3;
    static public final int attrIndexX3 = 4;
    static public final int attrIndexX4 = 0;
    static public final int attrIndexX6 = 24;
    static public final int attrIndexX7 = 32;
    static public final int attrIndexY = 18;
    static public final int attrIndexY1 = 1;
    static public final int attrIndexY2 = 4;
    static public final int attrIndexY3 = 5;
    static public final int attrIndexY4 = 1;
    static public final int attrIndexY5 = 2;
    static public final int attrIndexY6 = 25;
    static public final int attrIndexY7 = 33;
    static public final int attrIndexZ = 19;
    static public final int attrIndexZ1 = 2;
    static public final int attrIndexZ3 = 6;
    static public final int attrIndexZ4 = 2;
    static public final int attrIndexZ5 = 3;
    static public final int attrIndexZ6 = 26;
    static public final int attrIndexZ7 = 34;
    /**
     * attrIndexLowerA0 through attrIndexLowerG0 run 20 to 26. The lowercase 0-suffixed names then
     * restart at 0 and 1, so these suffixes do not form one sequence.
     */
    static public final int attrIndexLowerA0 = 20;
    static public final int attrIndexLowerA1 = 0;
    static public final int attrIndexLowerA4 = 7;
    static public final int attrIndexLowerA5 = 3;
    static public final int attrIndexLowerA6 = 4;
    static public final int attrIndexLowerA8 = 35;
    static public final int attrIndexLowerB0 = 21;
    static public final int attrIndexLowerB1 = 1;
    static public final int attrIndexLowerB3 = 0;
    static public final int attrIndexLowerB4 = 8;
    static public final int attrIndexLowerB5 = 4;
    static public final int attrIndexLowerB6 = 5;
    static public final int attrIndexLowerB7 = 0;
    static public final int attrIndexLowerB8 = 36;
    static public final int attrIndexLowerC0 = 22;
    static public final int attrIndexLowerC1 = 3;
    static public final int attrIndexLowerC3 = 1;
    static public final int attrIndexLowerC4 = 9;
    static public final int attrIndexLowerC6 = 6;
    static public final int attrIndexLowerC7 = 1;
    static public final int attrIndexLowerC8 = 37;
    static public final int attrIndexLowerD0 = 23;
    static public final int attrIndexLowerD1 = 4;
    static public final int attrIndexLowerD3 = 2;
    static public final int attrIndexLowerD5 = 0;
    static public final int attrIndexLowerD7 = 2;
    static public final int attrIndexLowerD8 = 38;
    static public final int attrIndexLowerE0 = 24;
    static public final int attrIndexLowerE1 = 5;
    static public final int attrIndexLowerE3 = 3;
    static public final int attrIndexLowerE5 = 1;
    static public final int attrIndexLowerE7 = 3;
    static public final int attrIndexLowerE8 = 39;
    static public final int attrIndexLowerF0 = 25;
    static public final int attrIndexLowerF1 = 6;
    static public final int attrIndexLowerF3 = 4;
    static public final int attrIndexLowerF4 = 0;
    static public final int attrIndexLowerF5 = 2;
    static public final int attrIndexLowerF7 = 4;
    static public final int attrIndexLowerF8 = 40;
    static public final int attrIndexLowerG0 = 26;
    static public final int attrIndexLowerG1 = 7;
    static public final int attrIndexLowerG3 = 5;
    static public final int attrIndexLowerG4 = 1;
    static public final int attrIndexLowerG5 = 3;
    static public final int attrIndexLowerG6 = 0;
    static public final int attrIndexLowerG7 = 5;
    static public final int attrIndexLowerG8 = 41;
    static public final int attrIndexLowerH1 = 8;
    static public final int attrIndexLowerH3 = 6;
    static public final int attrIndexLowerH4 = 2;
    static public final int attrIndexLowerH5 = 4;
    static public final int attrIndexLowerH6 = 1;
    static public final int attrIndexLowerH7 = 6;
    static public final int attrIndexLowerH8 = 42;
    static public final int attrIndexLowerI0 = 1;
    static public final int attrIndexLowerI1 = 9;
    static public final int attrIndexLowerI4 = 3;
    static public final int attrIndexLowerI5 = 5;
    static public final int attrIndexLowerI6 = 2;
    /**
     * Applied to styleableIdsQ7, position 7 reads 2130968711, the first value of its consecutive
     * run.
     */
    static public final int attrIndexLowerI7 = 7;
    static public final int attrIndexLowerI8 = 43;
    static public final int attrIndexLowerJ0 = 2;
    static public final int attrIndexLowerJ1 = 10;
    static public final int attrIndexLowerJ3 = 0;
    static public final int attrIndexLowerJ4 = 4;
    static public final int attrIndexLowerJ5 = 6;
    static public final int attrIndexLowerJ6 = 3;
    static public final int attrIndexLowerJ7 = 8;
    static public final int attrIndexLowerJ8 = 44;
    static public final int attrIndexLowerK0 = 3;
    static public final int attrIndexLowerK1 = 11;
    static public final int attrIndexLowerK3 = 1;
    static public final int attrIndexLowerK4 = 6;
    static public final int attrIndexLowerK5 = 7;
    static public final int attrIndexLowerK6 = 4;
    static public final int attrIndexLowerK7 = 9;
    static public final int attrIndexLowerK8 = 45;
    /**
     * attrIndexLowerL through attrIndexLowerT run 0 to 8; attrIndexLowerW to attrIndexLowerY
     * restart at 0, 1 and 2.
     */
    static public final int attrIndexLowerL = 0;
    static public final int attrIndexLowerL0 = 4;
    static public final int attrIndexLowerL1 = 12;
    static public final int attrIndexLowerL3 = 2;
    static public final int attrIndexLowerL4 = 7;
    static public final int attrIndexLowerL5 = 8;
    static public final int attrIndexLowerL6 = 5;
    static public final int attrIndexLowerL7 = 10;
    static public final int attrIndexLowerL8 = 46;
    static public final int attrIndexLowerM = 1;
    static public final int attrIndexLowerM0 = 5;
    static public final int attrIndexLowerM1 = 13;
    static public final int attrIndexLowerM3 = 3;
    static public final int attrIndexLowerM4 = 8;
    static public final int attrIndexLowerM5 = 9;
    static public final int attrIndexLowerM6 = 6;
    static public final int attrIndexLowerM7 = 12;
    static public final int attrIndexLowerM8 = 47;
    static public final int attrIndexLowerN = 2;
    static public final int attrIndexLowerN0 = 6;
    static public final int attrIndexLowerN1 = 14;
    static public final int attrIndexLowerN3 = 4;
    static public final int attrIndexLowerN4 = 9;
    static public final int attrIndexLowerN5 = 10;
    static public final int attrIndexLowerN6 = 7;
    static public final int attrIndexLowerN7 = 14;
    static public final int attrIndexLowerN8 = 48;
    static public final int attrIndexLowerO = 3;
    static public final int attrIndexLowerO0 = 7;
    static public final int attrIndexLowerO1 = 15;
    static public final int attrIndexLowerO3 = 5;
    static public final int attrIndexLowerO4 = 10;
    static public final int attrIndexLowerO5 = 11;
    static public final int attrIndexLowerO6 = 8;
    static public final int attrIndexLowerO8 = 49;
    static public final int attrIndexLowerP = 4;
    static public final int attrIndexLowerP0 = 8;
    static public final int attrIndexLowerP1 = 16;
    static public final int attrIndexLowerP2 = 0;
    static public final int attrIndexLowerP3 = 6;
    static public final int attrIndexLowerP5 = 12;
    static public final int attrIndexLowerP6 = 9;
    static public final int attrIndexLowerP7 = 0;
    static public final int attrIndexLowerP8 = 50;
    static public final int attrIndexLowerQ = 5;
    static public final int attrIndexLowerQ1 = 17;
    static public final int attrIndexLowerQ2 = 1;
    static public final int attrIndexLowerQ3 = 7;
    static public final int attrIndexLowerQ5 = 13;
    static public final int attrIndexLowerQ8 = 51;
    static public final int attrIndexLowerR = 6;
    static public final int attrIndexLowerR1 = 18;
    static public final int attrIndexLowerR3 = 8;
    static public final int attrIndexLowerR5 = 14;
    static public final int attrIndexLowerR7 = 0;
    static public final int attrIndexLowerR8 = 52;
    static public final int attrIndexLowerS = 7;
    static public final int attrIndexLowerS0 = 0;
    static public final int attrIndexLowerS1 = 19;
    static public final int attrIndexLowerS3 = 9;
    static public final int attrIndexLowerS4 = 0;
    static public final int attrIndexLowerS5 = 15;
    static public final int attrIndexLowerS7 = 1;
    static public final int attrIndexLowerS8 = 53;
    static public final int attrIndexLowerT = 8;
    static public final int attrIndexLowerT0 = 1;
    static public final int attrIndexLowerT1 = 20;
    static public final int attrIndexLowerT2 = 0;
    static public final int attrIndexLowerT3 = 10;
    static public final int attrIndexLowerT4 = 1;
    static public final int attrIndexLowerT7 = 2;
    static public final int attrIndexLowerT8 = 54;
    static public final int attrIndexLowerU0 = 2;
    static public final int attrIndexLowerU1 = 21;
    static public final int attrIndexLowerU3 = 11;
    static public final int attrIndexLowerU7 = 3;
    static public final int attrIndexLowerU8 = 55;
    static public final int attrIndexLowerV1 = 22;
    static public final int attrIndexLowerV3 = 12;
    static public final int attrIndexLowerV4 = 0;
    static public final int attrIndexLowerV7 = 4;
    static public final int attrIndexLowerV8 = 56;
    static public final int attrIndexLowerW = 0;
    static public final int attrIndexLowerW0 = 0;
    static public final int attrIndexLowerW1 = 23;
    static public final int attrIndexLowerW3 = 13;
    static public final int attrIndexLowerW4 = 1;
    static public final int attrIndexLowerW7 = 5;
    static public final int attrIndexLowerW8 = 57;
    static public final int attrIndexLowerX = 1;
    /**
     * Applied to styleableIdsW0, position 1 reads 2130968755 + 1 = 2130968756.
     */
    static public final int attrIndexLowerX0 = 1;
    static public final int attrIndexLowerX1 = 24;
    static public final int attrIndexLowerX3 = 14;
    static public final int attrIndexLowerX7 = 6;
    static public final int attrIndexLowerX8 = 58;
    static public final int attrIndexLowerY = 2;
    static public final int attrIndexLowerY0 = 2;
    static public final int attrIndexLowerY1 = 25;
    static public final int attrIndexLowerY2 = 0;
    static public final int attrIndexLowerY3 = 15;
    static public final int attrIndexLowerY7 = 7;
    static public final int attrIndexLowerY8 = 59;
    static public final int attrIndexLowerZ0 = 3;
    static public final int attrIndexLowerZ1 = 26;
    static public final int attrIndexLowerZ2 = 1;
    static public final int attrIndexLowerZ3 = 16;
    static public final int attrIndexLowerZ4 = 0;
    static public final int attrIndexLowerZ6 = 0;
    static public final int attrIndexLowerZ7 = 8;
    /**
     * The last constant. The values from attrIndexLowerA8 = 35 to this 60 go up by one per letter
     * and continue at attrIndexA8 = 61, then run from attrIndexB8 = 64 to attrIndexK8 = 73, so 62
     * and 63 are not used in this series.
     */
    static public final int attrIndexLowerZ8 = 60;

}
