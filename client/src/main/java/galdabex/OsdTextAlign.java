/*
 * Chooses where OsdTextDrawer.draw places text inside its rectangle.
 */
package galdabex;

public enum OsdTextAlign
{
	LEFT_TOP,
	CENTER,
	RIGHT_BOTTOM
}
