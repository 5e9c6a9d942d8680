/*
 * Binds a list of DmGame entries to a grid of icon cells. When the static flag is 0, it also turns
 * the grid into an editor where entries are reordered by dragging and removed after a confirmation
 * dialog. getView picks each cell's picture from a local file, the async loader or built-in
 * drawables, then wires listeners according to the flag. Touching a cell's picture installs a
 * grid-level touch listener. That listener lifts a bitmap copy of the cell into a floating window,
 * moves it with the finger and, on release, moves the entry within the shared list. Reordering and
 * deletion both persist the list through DmGamesUtils, and the last entry is never dragged or
 * displaced by a drop.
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrazo.wawadm.R;
import com.torrazo.wawadm.domain.DmGame;
import com.torrazo.wawadm.net.AsyncImageLoader;
import com.torrazo.wawadm.utils.DmGamesUtils;
import com.torrazo.wawadm.utils.SystemUtils;

import java.io.File;
import java.util.ArrayList;

/** 
* 编辑页gridview适配器
*/
public class EditGridDmGameAdapter extends ArrayAdapter<DmGame> {
	/**
	 * The same list is handed to the ArrayAdapter superclass, so remove and insert through the
	 * adapter and direct edits here change one shared list.
	 */
	private ArrayList<DmGame> icons;
	private LayoutInflater mInflater;
	private int resource;
	private GridView gridview;
	private Context context;
	private TextView textView;
	/**
	 * Static, so it is shared by every instance; 0 turns on edit mode with delete badges and
	 * dragging, 8 clears the touch listeners, and any other value shows the plain grid.
	 */
	public static int falg = 1; // 拖动标记位
	private Dialog delete_dialog; // 是否删除弹出框
	private TextView delete_dialog_submit; // 是否删除弹出框提交按钮
	private TextView delete_dialog_cancel; // 是否删除弹出框取消按钮
	private TextView text_icon; // 是否删除文本提示
	/**
	 * Read from storage on each delete confirmation, then written back with the removed entry
	 * appended.
	 */
	private ArrayList<DmGame> dicons; //删除的应用缓存

	/**
	 * Non-null only while a floating copy is attached to the window manager; ACTION_UP drops an
	 * entry only in that case.
	 */
	private ImageView dragImageView;
	/**
	 * Adapter position where the press started; -1 when the press hit no cell.
	 */
	private int dragSrcPosition;
	/**
	 * Last valid cell the finger passed over, updated during moves and forced to an end by onDrop.
	 */
	private int dragPosition;

	// 当前触摸点与item左上角坐标的偏移
	private int dragPointX;
	/**
	 * Used to keep the floating copy at the same spot under the finger as the grabbed point of the
	 * cell.
	 */
	private int dragPointY;

	// 当前触摸点与屏幕左上角坐标的偏移
	private int dragOffsetX;
	/**
	 * Difference between raw screen coordinates and grid-local coordinates, which turns grid
	 * positions into window positions.
	 */
	private int dragOffsetY;

	// 拖动的item view
	private ViewGroup itemView;

	// 用于存放被拖动view弹起的window
	private WindowManager windowManager;
	/**
	 * Created anew by each startDrag and reused by onDrag to move the floating copy.
	 */
	private WindowManager.LayoutParams windowParams;

	private int position;

	// 检测滑动的系数
	private int scaledTouchSlop;

	// 向上滚动的边界值
	private int upScrollBounce;
	// 向下滚动的边界值
	private int downScrollBounce;

	/**
	 * The text view receives the entry counter after each deletion.
	 */
	public EditGridDmGameAdapter(Context context, int resource, ArrayList<DmGame> icons,
			GridView gridview, TextView textView) {
		super(context, resource, icons);
		this.context = context;
		this.textView = textView;
		this.icons = icons;
		this.gridview = gridview;
		this.resource = resource;
		this.mInflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return icons.size();
	}

	@Override
	public DmGame getItem(int position) {
		return icons.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across reordering.
		return position;
	}

	@Override
	public void add(DmGame object) {
		super.add(object);
	}

	@Override
	public void insert(DmGame object, int index) {
		super.insert(object, index);
	}

	@Override
	public int getPosition(DmGame item) {
		return super.getPosition(item);
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		GridHolder holder;
		// Recycled cells reuse the GridHolder stored in their tag instead of looking up child
		// views again.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.grid_item, null);
			holder = new GridHolder();
			holder.appImage = (ImageView) convertView
					.findViewById(R.id.itemImage);
			holder.appName = (TextView) convertView.findViewById(R.id.itemText);
			holder.addImage = (ImageView) convertView
					.findViewById(R.id.additemImage);

			convertView.setTag(holder);
		} else {
			holder = (GridHolder) convertView.getTag();
		}
		final DmGame icon = icons.get(index);
		if (icon != null) {
			holder.appName.setText(icon.name);
			// A null url gets the add drawable, a url starting with "#" gets the placeholder, and
			// any other url loads its picture from the image field.
			if (icon.url == null) {
				holder.appImage.setImageResource(R.drawable.custom_add);
			} else {
				if (icon.url.startsWith("#")) {
					holder.appImage.setImageResource(R.drawable.placepic);
				} else {
					holder.appImage.setTag(icon.image);
					// 判断是否已经存在相同的图片，如果有，跳过
					String imagepath = SystemUtils.getSdcard()+ "/.tg/" + SystemUtils.getFileName(icon.image);
					// A copy already cached under the .tg folder of the storage root is decoded
					// directly; otherwise the async loader is asked, with the placeholder shown
					// while it returns null.
					File file = new File(imagepath);
					if (!file.exists()) {
						Bitmap mBitmap  = AsyncImageLoader.loadBitmap(icon.image,
								convertView, context);
						if(mBitmap == null){
							holder.appImage.setImageResource(R.drawable.placepic);
						}else{
							 holder.appImage.setImageBitmap(mBitmap);
						}
					}else{
						holder.appImage.setImageBitmap(BitmapFactory
								.decodeFile(imagepath));
					}
				}
			}

		}

		convertView.setBackgroundResource(R.drawable.list_item_bg);
		// Case 8 has no break, so after clearing the listeners it also runs the default branch,
		// which hides the badge and requests focus from touch.
		switch (falg) {
		case 0:
			this.gridview.setFocusable(false);
			holder.addImage.setVisibility(View.VISIBLE);
			// The entry named "添加" never shows a delete badge.
			if(icon.name.equals("添加")){
				holder.addImage.setVisibility(View.GONE);
			}
			// The grid's listener is installed lazily on the first touch of any picture and
			// replaced on every later touch; returning false leaves the event unconsumed by the
			// picture.
			holder.appImage.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					gridview.setOnTouchListener(new OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// A cancelled touch, also sent when a tab switch ends edit mode and
							// removes the grid, puts the dragged item back where it was.
							if (event.getAction() == MotionEvent.ACTION_CANCEL) {
								stopDrag();
								if (itemView != null) {
									itemView.setVisibility(View.VISIBLE);
								}
							}
							// Events after the flag leaves 0 are swallowed without dragging, since
							// the method still returns true.
							if (falg == 0) {
								int x = (int) event.getX();
								int y = (int) event.getY();
								scaledTouchSlop = ViewConfiguration.get(context)
										.getScaledTouchSlop();
								position = gridview.pointToPosition(x, y);
								switch (event.getAction()) {
								case MotionEvent.ACTION_DOWN:
									dragSrcPosition = position;
									dragPosition = position;

									// A press on the last cell or outside every cell starts
									// nothing.
									if (dragSrcPosition == gridview.getCount() - 1
											|| dragSrcPosition < 0) {
										return true;
									}
									// 根据我们按下的点显示item镜像
									itemView = (ViewGroup) gridview
											.getChildAt(dragSrcPosition
													- gridview.getFirstVisiblePosition());
									// Converts the touch into an offset inside the cell, e.g. a
									// touch at (150,60) on a cell whose left and top are (120,40)
									// gives (30,20).
									dragPointX = x - itemView.getLeft();
									dragPointY = y - itemView.getTop();

									// With the grid's top left at screen (0,100), a touch at local
									// (150,60) has raw (150,160), giving offsets (0,100).
									dragOffsetX = (int) (event.getRawX() - x);
									dragOffsetY = (int) (event.getRawY() - y);
									View dragger = itemView
											.findViewById(R.id.itemImage);
									// Dragging starts only when the press lands on the picture,
									// with 20 px of slack below it; presses elsewhere in the cell
									// leave dragImageView null.
									if (dragger != null
											&& dragPointX > dragger.getLeft()
											&& dragPointX < dragger.getRight()
											&& dragPointY > dragger.getTop()
											&& dragPointY < dragger.getBottom() +20 ) {
										// 设置向上滚动的边界
										upScrollBounce = Math.min(y - scaledTouchSlop,
												gridview.getHeight() / 4);
										// 设置向下滚动的边界
										downScrollBounce = Math.max(y + scaledTouchSlop,
												gridview.getHeight() * 3 / 4);

										// The drawing cache snapshot becomes the floating copy,
										// and the real cell is hidden so only the copy appears to
										// move.
										itemView.setDrawingCacheEnabled(true);
										Bitmap bm = Bitmap
												.createBitmap(itemView.getDrawingCache());
										// Scroll bounds are the inner quarters unless the press is
										// nearer an edge, e.g. height 800, slop 16 and y 300 give
										// 200 and 600.
										startDrag(bm, x, y);
										if (itemView != null) {
											// 不可见
											itemView.setVisibility(View.INVISIBLE);
										}
									}
									break;
								case MotionEvent.ACTION_MOVE:
									int moveX = (int) event.getX();
									int moveY = (int) event.getY();
									onDrag(moveX, moveY);
									break;
								case MotionEvent.ACTION_UP:

									// Restores the hidden cell whether or not a drop follows.
									if (itemView != null
											&& View.INVISIBLE == itemView
													.getVisibility()) {
										itemView.setVisibility(View.VISIBLE);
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
								default:
									break;
								}
							}
							return true;
						}

						// Moves the floating copy, remembers the last real cell under the finger
						// and scrolls the grid toward it when the finger is past a scroll bound.
						private void onDrag(int x, int y) {
							if (dragImageView != null) {
								windowParams.alpha = 0.8f;// 透明度
								// Using the earlier example, a finger at local (150,60) puts the
								// window at (120,140), the cell's own screen corner, so the copy
								// starts exactly over the cell.
								windowParams.x = x - dragPointX + dragOffsetX;
								windowParams.y = y - dragPointY + dragOffsetY;
								windowManager.updateViewLayout(dragImageView,
										windowParams); // 更新镜像位置
							}

							int tempPosition = gridview.pointToPosition(x, y);
							if (tempPosition >= 0) {
								dragPosition = tempPosition;
							}
							if (y < upScrollBounce || y > downScrollBounce) {
								gridview.setSelection(dragPosition);
							}
						}

						private void onDrop(int x, int y) {

							// A release above the first visible cell targets position 0; one below
							// the last visible cell, or in its row and to its right, targets the
							// last position.
							if (y < gridview.getChildAt(0).getTop()) {
								// 超出上边界
								dragPosition = 0;
							} else if (y > gridview.getChildAt(
									gridview.getChildCount() - 1).getBottom()
									|| (y > gridview.getChildAt(
											gridview.getChildCount() - 1)
											.getTop() && x > gridview.getChildAt(
											gridview.getChildCount() - 1)
											.getRight())) {
								// 超出下边界
								dragPosition = gridview.getAdapter().getCount() - 1;
							}

							// 数据交换
							if (dragPosition != dragSrcPosition && dragPosition >= 0
									&& dragPosition < gridview.getAdapter().getCount()) {
								// The last entry is fixed: dragging from it or dropping onto it
								// leaves the list unchanged, so a release past the end moves
								// nothing.
								if (dragSrcPosition == gridview.getAdapter().getCount() - 1) {
									return;
								}
								if (dragPosition == gridview.getAdapter().getCount() - 1) {
									return;
								}
								EditGridDmGameAdapter adapter = (EditGridDmGameAdapter) gridview
										.getAdapter();
								// Removing first shrinks the list, so with 8 entries a drag from 2
								// to 5 leaves the entry at index 5 and shifts the old entries 3 to
								// 5 up by one.
								DmGame dragIcon = adapter.getItem(dragSrcPosition);
								adapter.remove(dragIcon);
								adapter.insert(dragIcon, dragPosition);
								// Saves the reordered list at once, so the new order persists.
								DmGamesUtils.saveListIcons(context, icons);
							}
						}

						private void startDrag(Bitmap bm, int x, int y) {
							stopDrag();

							// startDrag first calls stopDrag, so at most one floating copy exists.
							windowParams = new WindowManager.LayoutParams();
							windowParams.gravity = Gravity.TOP | Gravity.LEFT;
							windowParams.x = x - dragPointX + dragOffsetX;
							windowParams.y = y - dragPointY + dragOffsetY;

							windowParams.width = LayoutParams.WRAP_CONTENT;
							windowParams.height = LayoutParams.WRAP_CONTENT;

							// Not focusable and not touchable, so the floating copy never takes
							// the touches that keep driving the grid's listener.
							windowParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
									| LayoutParams.FLAG_NOT_TOUCHABLE
									| LayoutParams.FLAG_KEEP_SCREEN_ON
									| LayoutParams.FLAG_LAYOUT_IN_SCREEN;

							windowParams.format = PixelFormat.TRANSLUCENT;
							windowParams.windowAnimations = 0;

							ImageView iv = new ImageView(getContext());
							iv.setImageBitmap(bm);
							windowManager = (WindowManager) getContext()
									.getSystemService(Context.WINDOW_SERVICE);
							// The window needs gravity TOP|LEFT for x and y to be absolute screen
							// offsets.
							windowManager.addView(iv, windowParams);
							dragImageView = iv;
						}

						// Safe to call repeatedly; it removes the floating copy only if one is
						// attached.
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
			// A new dialog is built only when none is currently showing, so repeated taps do not
			// stack dialogs.
			holder.addImage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 弹出框
					if (delete_dialog == null || !delete_dialog.isShowing()) {
						delete_dialog = new Dialog(context, R.style.dialog);
						delete_dialog.setContentView(R.layout.delete_icon_dialog);
						delete_dialog.setCancelable(true);
						delete_dialog.show();
						text_icon = (TextView) delete_dialog
								.findViewById(R.id.text_icon);
						delete_dialog_submit = (TextView) delete_dialog
								.findViewById(R.id.delete_icon_sumbit);
						delete_dialog_cancel = (TextView) delete_dialog
								.findViewById(R.id.delete_icon_cancel);
						String text="您是否要删除  \u201d"+icon.name+"\u201c  桌面应用？";
						text_icon.setText(text);
						delete_dialog_submit
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										// The entry captured when this cell was bound is removed,
										// even if the cell was later rebound.
										icons.remove(icon);
										//保存被删除的icon
										//若为返回，不保存
										if(!(icon.name).endsWith("..")||(!(icon.url).startsWith("#"))){
											dicons=DmGamesUtils.readDicon(context);
											if(dicons!=null){
												dicons.add(icon);
												DmGamesUtils.saveDeletIcons(context, dicons);
											}else{
												dicons=new ArrayList<DmGame>();
												dicons.add(icon);
											DmGamesUtils.saveDeletIcons(context, dicons);
											}
										}
										
										// The count shown is one less than the list size, leaving
										// out one entry of the list.
										textView.setText("当前共用"
												+ (icons.size()-1) + "个桌面应用");
										notifyDataSetChanged();
										DmGamesUtils.saveListIcons(context,icons);
										delete_dialog.dismiss();
									}
								});
						delete_dialog_cancel

								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										delete_dialog.dismiss();
									}

								});
					}
				}

			});
			break;
		// Replaces both touch listeners with ones that consume nothing, so any leftover drag
		// listener stops acting.
		case 8:
			this.gridview.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});
			holder.appImage.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					return false;
				}
			});
		default:
			holder.addImage.setVisibility(View.GONE);
			this.gridview.setFocusable(false);
			this.gridview.requestFocusFromTouch();

			break;

		}
		return convertView;
	}

	private class GridHolder {
		TextView appName;
		ImageView appImage;
		ImageView addImage;
	}

}
