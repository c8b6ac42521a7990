/**
 * Ordinals index LayoutManager's layout array, so every value needs a matching case there.
 */
enum LayoutType {
	TYPE_1,			// single 	
	TYPE_4,
	TYPE_6,
	TYPE_9,
	TYPE_10,		// ( 4x4 grid )
	TYPE_13,		// ( 4x4 grid )
	TYPE_16,		// ( 4x4 grid )
	TYPE_25,
	TYPE_36,
	TYPE_49,
	TYPE_64,
	TYPE_12_1,		// ( 4x4 grid )
	TYPE_16_1,		// ( 5x5 grid )
	TYPE_1_3,
	TYPE_2_4,
	TYPE_1_8,
	TYPE_12,		// ( 3x4 grid )
	TYPE_48,
}
