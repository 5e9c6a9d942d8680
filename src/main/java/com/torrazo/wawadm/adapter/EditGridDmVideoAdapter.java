/*
 * Feeds a GridView with DmVideo cells and, depending on the static flag falg, shows them for
 * browsing or lets the user drag cells to reorder them and delete them through a confirmation
 * dialog. getView binds each cell's picture from a null url, a "#" url, a cached SD card file or
 * AsyncImageLoader. In mode 0, touching a picture installs a grid touch listener. That listener
 * floats a bitmap copy of the cell in a WindowManager overlay, moves it with the finger and, on
 * release, removes the item from the shared icons list and reinserts it. The last grid position is
 * never a drag source or target. Reorders and deletions are saved through DmVideosUtils, and a
 * deletion also updates the count TextView passed in.
 */
package com.torrazo.wawadm.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrazo.wawadm.R;
import com.torrazo.wawadm.domain.DmVideo;
import com.torrazo.wawadm.net.AsyncImageLoader;
import com.torrazo.wawadm.utils.DmVideosUtils;
import com.torrazo.wawadm.utils.SystemUtils;

import java.io.File;
import java.util.ArrayList;

public class EditGridDmVideoAdapter extends ArrayAdapter<DmVideo> {

	/**
	 * Backing list read directly by getCount, getItem and getView. The same list is handed to
	 * ArrayAdapter, so the remove and insert calls in onDrop change it before it is saved.
	 */
	private ArrayList<DmVideo> icons;
	private Context context;
	private LayoutInflater mInflater;
	private GridView gridview;
	private WindowManager windowManager;
	private ImageView dragImageView;
	private WindowManager.LayoutParams windowParams;
	/** The Drag position. */
	private int dragPosition;
	/** The Drag src position. */
	private int dragSrcPosition;
	/** The Drag point x. */
	private int dragPointX;
	/** The Drag point y. */
	private int dragPointY;
	/** The Drag offset x. */
	private int dragOffsetX;
	/** The Drag offset y. */
	private int dragOffsetY;
	/** The Scaled touch slop. */
	private int scaledTouchSlop;

	/**
	 * Y limits in grid coordinates, set when a drag starts; while moving above upScrollBounce or
	 * below downScrollBounce, onDrag selects the target position so the grid scrolls.
	 */
	private int upScrollBounce;
	private int downScrollBounce;

	/**
	 * Static, so one value is shared by every instance. 0 selects edit mode in getView and gates
	 * the drag handler, 8 resets both touch listeners and then runs the browse setup, and any
	 * other value is browse only.
	 */
	public static int falg = 1;

	/**
	 * Grid child being dragged; it is hidden while its copy floats and shown again on ACTION_UP or
	 * ACTION_CANCEL.
	 */
	private ViewGroup itemView;
	private Dialog delete_dialog;
	private TextView text_icon;
	private TextView delete_dialog_submit;
	private TextView delete_dialog_cancel;
	
	/**
	 * Deleted-item list, reloaded from DmVideosUtils on each confirmed delete before the item is
	 * appended and the list saved.
	 */
	private ArrayList<DmVideo> dicons;
	
	 private int resource;
	
	 /**
	  * Grid position under the latest touch, recomputed on every event the grid handler receives.
	  */
	 private int position;
	 private TextView textView;
	
	
	
	
	public EditGridDmVideoAdapter(Context context, int resource, ArrayList<DmVideo> icons,GridView gridview,TextView textView) {
		super(context,resource, icons);
		this.context = context;
		this.textView=textView;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.icons = icons;
		this.gridview=gridview;
		this.resource=resource;
	}

	@Override
	public int getCount() {
		return icons.size();
	}

	@Override
	public DmVideo getItem(int position) {
		return icons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void add(DmVideo object) {
		super.add(object);
	}

	@Override
	public void insert(DmVideo object, int index) {
		super.insert(object, index);
	}

	@Override
	public int getPosition(DmVideo item) {
		return super.getPosition(item);
	}
	
	@Override
	public View getView(final int index, View convertView, ViewGroup parent) {
		GridHolder holder = null;
		// A recycled view already carries its GridHolder, so the findViewById lookups run only for
		// newly inflated cells.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.grid_item, null);
			holder = new GridHolder();
			holder.appImage = (ImageView) convertView.findViewById(R.id.itemImage);
			holder.appName = (TextView) convertView.findViewById(R.id.itemText);
			holder.addImage = (ImageView) convertView.findViewById(R.id.additemImage);

			convertView.setTag(holder);
		} else {
			holder = (GridHolder) convertView.getTag();
		}
		final DmVideo icon = icons.get(index);
		if (icon != null) {
			holder.appName.setText(icon.name);
			
			// The url picks the picture: null shows the add drawable, a leading "#" shows the
			// placeholder, and any other value loads icon.image.
			if (icon.url==null) {
				holder.appImage.setImageResource(R.drawable.custom_add);
			}else if(icon.url.startsWith("#")){
				holder.appImage.setImageResource(R.drawable.placepic);
			}else{
			/** 请求链接中的图片 */
			holder.appImage.setTag(icon.image);
			// 先去sd卡查看是否有缓存图片
			String imagepath = SystemUtils.getSdcard() + "/.tg/" + SystemUtils.getFileName(icon.image);
			File dmImage = new File(imagepath);
			if (!dmImage.exists()) {// 不存在，则加载
				// A null result from the loader falls back to the placepic drawable.
				Bitmap bitmap = AsyncImageLoader.loadBitmap(icon.image, convertView, context);
				if (bitmap == null) {
					holder.appImage.setImageResource(R.drawable.placepic);
				} else {
					holder.appImage.setImageBitmap(bitmap);
				}
			} else {// 存在，则解析
				holder.appImage.setImageBitmap(BitmapFactory.decodeFile(imagepath));
			}
		}
		}
		
		convertView.setBackgroundResource(R.drawable.list_item_bg);
		// Listeners are re-set on every bind, so a change to falg takes effect once the grid
		// rebinds its cells.
		switch (falg) {
			case 0:// 编辑
				gridview.setFocusable(false);
				holder.addImage.setVisibility(View.VISIBLE);
				// Only the cell with exactly this name keeps its delete badge hidden in edit mode.
				if (icon.name.equals("添加")) {
					holder.addImage.setVisibility(View.GONE);
				}
				// Returning false leaves the touch unconsumed by the picture; the grid listener
				// installed here replaces any earlier one.
				holder.appImage.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						/** On touch, enable drag-and-drop on the grid for rearranging icons. */
						gridview.setOnTouchListener(new View.OnTouchListener() {
							public boolean onTouch(View v, MotionEvent event) {
								// A cancelled touch, also sent when a tab switch ends edit mode and
								// removes the grid, puts the dragged item back where it was.
								if (event.getAction() == MotionEvent.ACTION_CANCEL) {
									stopDrag();
									if (itemView != null) {
										itemView.setVisibility(View.VISIBLE);
									}
								}
								// Drag handling runs only while falg is still 0; the handler
								// returns true either way, so the grid consumes every touch it
								// receives.
								if(EditGridDmVideoAdapter.falg==0){
									int x = (int) event.getX();
									int y = (int) event.getY();
									scaledTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
									position = gridview.pointToPosition(x, y);
				
									switch (event.getAction()) {
										case MotionEvent.ACTION_DOWN:
											dragSrcPosition = position;
											dragPosition = position;
											// pointToPosition gives -1 over a gap, and the last
											// position is excluded, so neither starts a drag.
											if ((dragSrcPosition == gridview.getCount() - 1) || dragSrcPosition < 0) {
												// Oops - invalid drag position
											} else {
												// getChildAt counts only on-screen children.
												// Example: first visible position 6 and touched
												// position 8 give child 2.
												itemView = (ViewGroup) gridview.getChildAt(dragSrcPosition - gridview.getFirstVisiblePosition());
												// Example: touch x=150, item left=100, rawX=170
												// gives dragPointX=50 and dragOffsetX=20. The
												// floating copy's x is then 150-50+20=120, the
												// item's left edge on screen.
												dragPointX = x - itemView.getLeft();
												dragPointY = y - itemView.getTop();
												dragOffsetX = (int) (event.getRawX() - x);
												dragOffsetY = (int) (event.getRawY() - y);
												{
													// A drag begins only when the touch lies inside the
													// picture's bounds, which are extended 20 px below
													// its bottom.
													View dragger = itemView.findViewById(R.id.itemImage);
													if (dragger != null) {
														final int dragTop = dragger.getTop();
														final int dragBottom = dragger.getBottom();
						
														final int dragLeft = dragger.getLeft();
														final int dragRight = dragger.getRight();
														final int dragBottomLimit = dragger.getBottom() + 20;
						
														if (dragPointX > dragLeft && dragPointX < dragRight && dragPointY > dragTop && dragPointY < dragBottomLimit) {
															// Example: grid height 800, y=300, slop 16 gives
															// up=min(284,200)=200 and down=max(316,600)=600.
															// Moving outside 200..600 scrolls the grid.
															upScrollBounce = Math.min(y - scaledTouchSlop, gridview.getHeight() / 4);
															downScrollBounce = Math.max(y + scaledTouchSlop, gridview.getHeight() * 3 / 4);
						
															// The drawing cache gives a snapshot of the whole
															// cell, used as the floating image.
															itemView.setDrawingCacheEnabled(true);
															Bitmap bm = Bitmap.createBitmap(itemView.getDrawingCache());
															startDrag(bm, x, y);
															if (itemView != null) {
																// The real cell is hidden while its copy floats, and
																// made visible again on ACTION_UP or ACTION_CANCEL.
																itemView.setVisibility(View.INVISIBLE);
															}
						
														}
													}
												}
											}
											break;
										case MotionEvent.ACTION_UP:
											if (itemView != null) {
												if (View.INVISIBLE == itemView.getVisibility()) {
													itemView.setVisibility(View.VISIBLE);
												}
											}
											int upX = (int) event.getX();
											int upY = (int) event.getY();
											// Only a drag started on the picture drops; a tap or a
											// press beside the picture moves nothing.
											if (dragImageView != null) {
												stopDrag();
												onDrop(upX, upY);
											}
											break;
										case MotionEvent.ACTION_MOVE:
											int moveX = (int) event.getX();
											int moveY = (int) event.getY();
											onDrag(moveX, moveY);
											break;
										default:
											break;
									}
								}
								return true;
							}
				
							// Moves the overlay at 0.8 alpha. Over a gap, pointToPosition returns
							// -1, so the last valid target is kept.
							private void onDrag(int x, int y) {
								if (dragImageView != null) {
									windowParams.alpha = 0.8f;
									windowParams.x = x - dragPointX + dragOffsetX;
									windowParams.y = y - dragPointY + dragOffsetY;
									windowManager.updateViewLayout(dragImageView, windowParams);
								}
								int tempPosition = gridview.pointToPosition(x, y);
								if (tempPosition >= 0) {
									dragPosition = tempPosition;
								}
								if (y < upScrollBounce || y > downScrollBounce) {
									gridview.setSelection(dragPosition);
								}
							}
				
							// A drop above the first visible child targets 0. A drop below the
							// last child, or to the right of it on its row, targets the last
							// index, which the check below rejects, so the order stays unchanged.
							private void onDrop(int x, int y) {
							
								if (y < gridview.getChildAt(0).getTop()) {
									dragPosition = 0;
								} else {
									if (y > gridview.getChildAt(gridview.getChildCount() - 1).getBottom() || (y > gridview.getChildAt(gridview.getChildCount() - 1).getTop() && x > gridview.getChildAt(gridview.getChildCount() - 1).getRight())) {
										dragPosition = gridview.getAdapter().getCount() - 1;
									}
								}
								// Example: [A,B,C,D,E] with B dragged from 1 to 3. The remove
								// leaves [A,C,D,E], and the insert at 3 gives [A,C,D,B,E], with B
								// at index 3.
								if ((dragPosition != dragSrcPosition) && (dragPosition >= 0) && (dragPosition < gridview.getAdapter().getCount()) && (dragSrcPosition != gridview.getAdapter().getCount() - 1) && (dragPosition != gridview.getAdapter().getCount() - 1)) {
									/** Insertion logic. */
									EditGridDmVideoAdapter adapter = (EditGridDmVideoAdapter) gridview.getAdapter();
									DmVideo dragIcon = adapter.getItem(dragSrcPosition);
									adapter.remove(dragIcon);
									adapter.insert(dragIcon, dragPosition);
									DmVideosUtils.saveListIcons(context, icons);
								}
							}
				
							// Any earlier overlay is removed first, so at most one floats.
							// FLAG_NOT_TOUCHABLE lets touches keep reaching the grid, and TOP|LEFT
							// gravity makes x and y offsets from the screen's top-left corner.
							private void startDrag(Bitmap bm, int x, int y) {
								stopDrag();
								windowParams = new WindowManager.LayoutParams();
								windowParams.gravity = Gravity.TOP | Gravity.LEFT;
								windowParams.x = x - dragPointX + dragOffsetX;
								windowParams.y = y - dragPointY + dragOffsetY;
								windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
								windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
								windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
								windowParams.format = PixelFormat.TRANSLUCENT;
								windowParams.windowAnimations = 0;
								ImageView imageView = new ImageView(getContext());
								imageView.setImageBitmap(bm);
								windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
								windowManager.addView(imageView, windowParams);
								dragImageView = imageView;
							}
				
							// Safe to call repeatedly; it does nothing once the overlay is gone.
							private void stopDrag() {
								if (dragImageView != null) {
									windowManager.removeView(dragImageView);
									dragImageView = null;
								}
							}
						});
						return false;
					}
				});
				holder.addImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A new dialog is built only when none is showing, so repeated taps do not
						// stack dialogs.
						if (delete_dialog == null || !delete_dialog.isShowing()) {
							delete_dialog = new Dialog(context, R.style.dialog);
							delete_dialog.setContentView(R.layout.delete_icon_dialog);
							delete_dialog.setCancelable(true);
							delete_dialog.show();
							text_icon = (TextView)delete_dialog.findViewById(R.id.text_icon);
							delete_dialog_submit = (TextView) delete_dialog.findViewById(R.id.delete_icon_sumbit);
							delete_dialog_cancel = (TextView) delete_dialog.findViewById(R.id.delete_icon_cancel);
							String text="您是否要删除  ”"+icon.name+"“  桌面应用？";
							text_icon.setText(text);
							delete_dialog_submit.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									icons.remove(icon);
									// 占位项不加入删除列表
									if(!(icon.name.endsWith("..")&&icon.url.startsWith("#"))){
										dicons = DmVideosUtils.readDicon(context);
										// readDicon may return null, in which case a new list
										// holding just this item is saved.
										if (dicons != null) {
											dicons.add(icon);
											DmVideosUtils.saveDeletIcons(context, dicons);
										} else {
											 dicons = new ArrayList<DmVideo>(); 
											 dicons.add(icon);
											 DmVideosUtils.saveDeletIcons(context, dicons);
										}
									}
									// The count shown is one less than the remaining size.
									// Example: 6 items left display 5.
									textView.setText("当前共用"+(icons.size()-1)+"个桌面应用");
									notifyDataSetChanged();
									DmVideosUtils.saveListIcons(context, icons);
									delete_dialog.dismiss();
								}
							});
							delete_dialog_cancel.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									delete_dialog.dismiss();
								}
							});
						}
					}
				});
				break;
			// With no break, this case resets both listeners to pass-through and then continues
			// into the browse setup below.
			case 8:
				gridview.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return false;
					}
				});

				holder.appImage.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						return false;
					}
				});

			default:// 浏览
				holder.addImage.setVisibility(View.GONE);
				gridview.setFocusable(false);
				gridview.requestFocusFromTouch();
		}

		return convertView;
	}
	
	/**
	 * Caches the three child views of a grid_item cell on its tag.
	 */
	private class GridHolder {
		/** 图片 */
		ImageView appImage;
		/** 栏目名称 */
		TextView appName;
		/** 删除 */
		ImageView addImage;

	}

}
