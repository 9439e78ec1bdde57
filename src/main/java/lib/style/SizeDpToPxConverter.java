/*
 * Turns a view's XML attributes, or a style resource, into one 13-slot int array of pixel sizes:
 * layout width and height, minimum width and height, four paddings, four margins and text size. A
 * slot holding -1 means that size was not given. updateSize walks the attributes in order, passing
 * each recognised dimension string through Function.getSizeString2Float and then
 * Function.convertDp2Px. When it meets a "style" attribute, it calls updateSizeOnStyle and copies
 * in only the slots that are still -1. updateSizeOnStyle reads fifteen framework attributes from
 * the style and maps them onto the same slots.
 */
package lib.style;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import utils.Function;

/**
 * Convertit les tailles exprimée en dp en taille en pixel, et gère les styles
 * 
 */
public class SizeDpToPxConverter {

	/**
	 * Créé la taille d'un élément à partir d'une liste d'attributs
	 * @param context
	 * @param attrs Liste d'attributs
	 * @return Liste ordonnée des tailles suivant le schéma suivant:
	 * 		0:layout_width
	 * 		1:layout_height
	 * 		2:minWidth
	 * 		3:minHeight
	 * 		4:padding_left
	 * 		5:padding_right
	 * 		6:padding_top
	 * 		7:padding_bottom
	 * 		8:margin_left
	 * 		9:margin_right
	 * 		10:margin_top
	 * 		11:margin_bottom
	 * 		12:text size
	 */
	public static int[] updateSize(Context context, AttributeSet attrs) {
		// -1 marks a size as not given; the style merge below fills only slots still holding it,
		// and callers get -1 for any size absent from both the attributes and the style.
		int [] values = {-1, -1,
						 -1, -1,
						 -1, -1, -1, -1,
					     -1, -1, -1, -1,
					     -1};
		
		// Attributes are applied in their order in the set, and a later one overwrites an earlier
		// one. So "padding" after "paddingLeft" resets slot 4, while "paddingLeft" after "padding"
		// changes only slot 4. Explicit attributes win over the style in either order, because
		// their branches don't check for -1.
		for(int i=0; i<attrs.getAttributeCount(); i++) {
			if (attrs.getAttributeName(i).equals("layout_width"))
				values[0] = Function.convertDp2Px(Function.getSizeString2Float(attrs.getAttributeValue(i)));
			else if (attrs.getAttributeName(i).equals("layout_height"))
				values[1] = Function.convertDp2Px(Function.getSizeString2Float(attrs.getAttributeValue(i)));
			else if (attrs.getAttributeName(i).equals("minWidth"))
				values[2] = Function.convertDp2Px(Function.getSizeString2Float(attrs.getAttributeValue(i)));
			else if (attrs.getAttributeName(i).equals("minHeight"))
				values[3] = Function.convertDp2Px(Function.getSizeString2Float(attrs.getAttributeValue(i)));
			else if (attrs.getAttributeName(i).equals("padding")) {
				// The shorthand gives all four sides one value: padding="10dp" puts the same
				// converted number in slots 4 to 7.
				values[4] = Function.convertDp2Px(Function.getSizeString2Float(attrs.getAttributeValue(i)));
				values[5] = values[4];
				values[6] = values[4];
				values[7] = values[4];
			}
			else if (attrs.getAttributeName(i).equals("paddingLeft"))
				values[4] = Function.convertDp2Px(Function.getSizeString2Float(attrs.getAttributeValue(i)));
			else if (attrs.getAttributeName(i).equals("paddingRight"))
				values[5] = Function.convertDp2Px(Function.getSizeString2Float(attrs.getAttributeValue(i)));
			else if (attrs.getAttributeName(i).equals("paddingTop"))
				values[6] = Function.convertDp2Px(Function.getSizeString2Float(attrs.getAttributeValue(i)));
			else if (attrs.getAttributeName(i).equals("paddingBottom"))
				values[7] = Function.convertDp2Px(Function.getSizeString2Float(attrs.getAttributeValue(i)));
			else if (attrs.getAttributeName(i).equals("layout_margin")) {
				// Same shorthand rule as padding, applied to margin slots 8 to 11.
				values[8] = Function.convertDp2Px(Function.getSizeString2Float(attrs.getAttributeValue(i)));
				values[9] = values[8];
				values[10] = values[8];
				values[11] = values[8];
			}
			else if (attrs.getAttributeName(i).equals("layout_marginLeft"))
				values[8] = Function.convertDp2Px(Function.getSizeString2Float(attrs.getAttributeValue(i)));
			else if (attrs.getAttributeName(i).equals("layout_marginRight"))
				values[9] = Function.convertDp2Px(Function.getSizeString2Float(attrs.getAttributeValue(i)));
			else if (attrs.getAttributeName(i).equals("layout_marginTop"))
				values[10] = Function.convertDp2Px(Function.getSizeString2Float(attrs.getAttributeValue(i)));
			else if (attrs.getAttributeName(i).equals("layout_marginBottom"))
				values[11] = Function.convertDp2Px(Function.getSizeString2Float(attrs.getAttributeValue(i)));
			else if (attrs.getAttributeName(i).equals("style")) {
				// With default -1, a style value that is not a resource reference yields -1, and
				// updateSizeOnStyle then returns all -1, so the merge changes nothing.
				int[] valuesSty = updateSizeOnStyle(context, attrs.getAttributeResourceValue(i, -1));
				// Indexes 0 to 12 are copied, so text size can also come from the style.
				for (int j=0; j < 13; j++)
					if (values[j] == -1)
						values[j] = valuesSty[j];
			}
			else if (attrs.getAttributeName(i).equals("textSize"))
				values[12] = Function.convertDp2Px(Function.getSizeString2Float(attrs.getAttributeValue(i)));
		}
		return values;
	}
	
	/**
	 * Créé la taille d'un élément à partir d'un style
	 * @param context
	 * @param attrId La valeur du style
	 * @return Liste ordonnée des tailles suivant le schéma suivant:
	 * 		0:layout_width
	 * 		1:layout_height
	 * 		2:minWidth
	 * 		3:minHeight
	 * 		4:padding_left
	 * 		5:padding_right
	 * 		6:padding_top
	 * 		7:padding_bottom
	 * 		8:margin_left
	 * 		9:margin_right
	 * 		10:margin_top
	 * 		11:margin_bottom
	 * 		12:text size
	 */
	public static int[] updateSizeOnStyle(Context context, int attrId) {
		// Uses the same -1 sentinel and slot layout as updateSize, so the two results can be
		// merged slot by slot.
		int [] values = {-1, -1,
			 	 	 	 -1, -1,
			 	 	 	 -1, -1, -1, -1,
			 	 	 	 -1, -1, -1, -1,
			 	 	 	 -1};
		
		// -1 comes from updateSize when the style attribute is not a resource reference; the empty
		// result is returned without reading the context.
		if (attrId == -1)
			return values;
		
		// The order of this array fixes the TypedArray indexes the switch below relies on. Padding
		// sides here run left, top, right, bottom, unlike the result's left, right, top, bottom,
		// so reordering either one means updating the switch.
		TypedArray array = context.obtainStyledAttributes(
				attrId,
				new int[] {android.R.attr.textSize, android.R.attr.padding,
						   android.R.attr.paddingLeft, android.R.attr.paddingTop, android.R.attr.paddingRight, android.R.attr.paddingBottom,
						   android.R.attr.layout_width, android.R.attr.layout_height,
						   android.R.attr.layout_margin, android.R.attr.layout_marginLeft, android.R.attr.layout_marginTop, android.R.attr.layout_marginRight, android.R.attr.layout_marginBottom,
						   android.R.attr.minWidth, android.R.attr.minHeight
						   });
		
		// 15 is the length of the requested attribute array. Ascending order applies each
		// shorthand (index 1 for padding, 8 for margin) before its side attributes, so sides
		// override it. For example, padding=8dp with paddingTop=2dp gives slot 6 the 2dp value and
		// slots 4, 5 and 7 the 8dp value.
		for (int i=0; i<15; i++) {
			// A null string means the style doesn't define that attribute, and its slot keeps -1.
			String val = array.getString(i);
			if (val != null) {
				int intVal = Function.convertDp2Px(Function.getSizeString2Float(val));
				switch(i) {
					case 0: values[12] = intVal; break;
					case 1: values[4] = intVal; values[5] = intVal; values[6] = intVal; values[7] = intVal; break;
					case 2: values[4] = intVal; break;
					case 3: values[6] = intVal; break;
					case 4: values[5] = intVal; break;
					case 5: values[7] = intVal; break;
					case 6: values[0] = intVal; break;
					case 7: values[1] = intVal; break;
					case 8: values[8] = intVal; values[9] = intVal; values[10] = intVal; values[11] = intVal; break;
					case 9: values[8] = intVal; break;
					case 10: values[10] = intVal; break;
					case 11: values[9] = intVal; break;
					case 12: values[11] = intVal; break;
					case 13: values[2] = intVal; break;
					case 14: values[3] = intVal; break;
				}
			}
		}
		// Recycled only after all fifteen reads; the TypedArray must not be touched afterwards.
		array.recycle();
		
		return values;
	}
}
