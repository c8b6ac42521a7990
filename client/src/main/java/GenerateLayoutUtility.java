/*
 * Splits a width by height area into a row by column grid of rectangles, listed row by row,
 * rounding each edge so that neighbouring cells share it.
 */
import java.awt.Rectangle;

class GenerateLayoutUtility 
{
	public static Rectangle[] getEqualDivideWindows(int row, int column, int width, int height)
	{
		Rectangle[] rects = new Rectangle[row*column];
		float view_width = (float)width/(float)column;
		float view_height = (float)height/(float)row;
		
		for (int y = 0; y < row; y++)
		{
			for (int x = 0; x < column; x++)
			{
				int index = y * column + x;
				
				rects[index] = new Rectangle();
				
				float left 		= Math.round(view_width * x) ;
				float top 		= Math.round(view_height * y);
				float next_left = Math.round(view_width * (x+1));
				float next_top 	= Math.round(view_height * (y+1));
				
				// Width and height stop one pixel short of the next edge; e.g. 100 px over 3
				// columns gives lefts 0, 33, 67 and widths 32, 33, 32.
				rects[index].setRect(left, top, next_left-left-1, next_top-top-1);
			}
		}
		
		return rects;
	}
}
