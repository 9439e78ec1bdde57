/*
 * Sets up a drawing surface over an image inside views that already exist in the activity layout,
 * and adds five tool buttons, one of them a map tool. Each saved or cleared drawing goes to an
 * OnUpdate callback as a base64 string. Selecting the map tool hides the drawing canvas, and
 * deselecting tools shows it again.
 */
package lib.draw;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obveza.fibees.ControllerActivity;
import com.obveza.fibees.R;

import lib.form.NewLinearLayout;

import utils.Function;

public class MapDraw extends DrawImage {
private NewLinearLayout toolMap;
private static final int LAYOUT_WIDTH  = 640;
private static final int LAYOUT_HEIGHT = 480;
private static final int IMG_WIDTH  = 640;
private static final int IMG_HEIGHT = 480;
private static final int MAP_TOOL = 4;
private OnUpdate onDrawUpdate;

/**
 * The activity must already contain the crit_draw_tools and crit_draw_container views. base64 must
 * not be null, and an empty string starts with a blank drawing. The image view is added before the
 * canvas, so the canvas sits on top of it.
 */
public MapDraw(ControllerActivity controller, String base64, OnUpdate onDrawUpdate) {
	super(controller, Function.convertDeviceDp2Px(LAYOUT_WIDTH), Function.convertDeviceDp2Px(LAYOUT_HEIGHT), IMG_WIDTH, IMG_HEIGHT);

	final int base = Function.convertDp2Px(50);
	final int margin = Function.convertDp2Px(25);

	final LinearLayout.LayoutParams toolParams = new LinearLayout.LayoutParams(base, base);
	toolParams.setMargins(0, 0, 0, margin);
	final NewLinearLayout tools = (NewLinearLayout)Controller.findViewById(R.id.crit_draw_tools);
	tools.addView(this.getArrowTool(),   toolParams);
	tools.addView(this.getSquareTool(),  toolParams);
	tools.addView(this.getCircleTool(),  toolParams);
	tools.addView(this.getClearTool(),   toolParams);
	tools.addView(this.getMapTool(), toolParams);
	
	if(!base64.equals("")) {
		this.setOriginalDrawFromBase64(base64);
	}
	
	final RelativeLayout canvasContainer = (RelativeLayout)Controller.findViewById(R.id.crit_draw_container);
	canvasContainer.addView(this.getImageViewDraw());
	canvasContainer.addView(this.getCanvasView());
	this.onDrawUpdate = onDrawUpdate;
	}

	/**
	 * Each call builds a new button and replaces toolMap, so editMap and deselectTools act on the
	 * button from the latest call.
	 */
	public NewLinearLayout getMapTool() {
		this.toolMap = new NewLinearLayout(Controller);
		this.toolMap.setBackgroundResource(R.drawable.bg_ic_menu_map);
		this.toolMap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			editMap();
	}
	});
	return this.toolMap;
}

	/**
	 * Toggles the map tool. A second tap while it is selected goes through deselectTools, which
	 * restores the icon and makes the canvas visible again.
	 */
	public void editMap() {
		if(this.getSelectedTool() == MAP_TOOL) {
			this.deselectTools();
		} else {
			this.deselectTools();
			this.setSelectedTool(MAP_TOOL);
			this.toolMap.setBackgroundResource(R.drawable.bg_ic_menu_map_hover);
			this.getCanvasView().setVisibility(View.GONE);
	}
}

	@Override
	public void deselectTools() {
		super.deselectTools();
		this.toolMap.setBackgroundResource(R.drawable.bg_ic_menu_map);
		this.getCanvasView().setVisibility(View.VISIBLE);
	}

	@Override
	public void saveDraw() {
		super.saveDraw();
		// Runs after the parent has saved, so the callback receives the updated drawing.
		this.onDrawUpdate.onDrawUpdate(getDrawBase64());
	}

	@Override
	public void clearAll() {
		// The cleared drawing is passed on too, so the callback holds what the view shows.
		super.clearAll();
		this.onDrawUpdate.onDrawUpdate(getDrawBase64());
	}

	public static abstract class OnUpdate {
		public abstract void onDrawUpdate(String fileName);
	}

}
