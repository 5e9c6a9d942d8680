/*
 * Binds a list of DmMagazine entries to grid cells and, while the static falg is 0, lets the user
 * reorder cells by dragging a picture and remove cells through a confirm dialog. getView fills
 * each recycled cell through a GridHolder, choosing a bundled drawable, a file cached under the SD
 * card's .tg folder or a bitmap from AsyncImageLoader. Touching a picture in edit mode installs a
 * touch listener on the whole GridView. That listener snapshots the cell into a floating
 * WindowManager view, follows the finger and, on release, moves the entry with remove then insert.
 * Each reorder or deletion writes icons back through DmMagazinesUtils.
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
import com.torrazo.wawadm.domain.DmMagazine;
import com.torrazo.wawadm.net.AsyncImageLoader;
import com.torrazo.wawadm.utils.DmMagazinesUtils;
import com.torrazo.wawadm.utils.SystemUtils;

import java.io.File;
import java.util.ArrayList;

public class EditGridDmMagazineAdapter extends ArrayAdapter<DmMagazine> {

	private Context context;
	/**
	 * The same list is handed to the ArrayAdapter superclass, so super.remove and super.insert
	 * reorder it, while direct removals here must be followed by notifyDataSetChanged.
	 */
	private ArrayList<DmMagazine> icons;
	private int resourceId;
	private LayoutInflater mInflater;
	private GridView gridview;
	private TextView delete_dialog_cancel, delete_dialog_submit, text_icon;
	private Dialog delete_dialog;
	private ArrayList<DmMagazine> dicons;
	private TextView textView;
	/**
	 * Mode switch shared by every instance: 0 shows delete badges and allows dragging, 8 clears
	 * the touch listeners, and any other value shows the plain grid. getView reads it only when
	 * binding a cell, so cells change once they are rebound.
	 */
	public static int falg = 1;
	
	// 向下拖动时触发滚动的边界
	private int downScrollBounce;
	// 向上拖动时触发滚动的边界
	private int upScrollBounce;
	// 显示拖动图标的浮动窗口
	private WindowManager windowManager;
	/**
	 * Rebuilt on each startDrag and updated in place by onDrag; these drag fields are shared by
	 * all cells, so only one drag is tracked at a time.
	 */
	private WindowManager.LayoutParams windowParams;
	// 当前拖动图标的position位置
	private int dragPosition;
	// 点击的图标的position位置
	private int dragSrcPosition;
	// 触摸点相对于被拖动item的坐标
	private int dragPointX;
	private int dragPointY;
	/**
	 * Offset of the grid from the screen origin (raw minus local coordinates); for example raw 140
	 * and local 100 give 40, which turns grid coordinates into the screen coordinates the floating
	 * window uses.
	 */
	private int dragOffsetX;
	private int dragOffsetY;
	// 拖动的图标
	private ImageView dragImageView;
	// 触摸滑动阈值
	private int scaledTouchSlop;
	// 触摸点所在的position
	private int position;
	/**
	 * Cell under the last press, kept across events so UP and CANCEL can make it visible again.
	 */
	private ViewGroup itemView;

	public EditGridDmMagazineAdapter(Context context, int textViewResourceId,
			ArrayList<DmMagazine> objects, GridView gridview,
			TextView textView) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.textView = textView;
		icons = objects;
		this.gridview = gridview;
		resourceId = textViewResourceId;
		mInflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return icons.size();
	}

	public DmMagazine getItem(int position) {
		return icons.get(position);

	}

	/**
	 * Ids are positions, so an entry's id changes whenever it moves or an entry before it is
	 * deleted.
	 */
	public long getItemId(int position) {
		return position;
	}

	public void add(DmMagazine text) {

		super.add(text);
	}

	public void insert(DmMagazine object, int index) {
		super.insert(object, index);
	}

	public int getPosition(DmMagazine item) {
		return super.getPosition(item);
	}

	/**
	 * row may be a recycled cell, so the delete badge's visibility is set again for this entry in
	 * the edit branch and in the default branch.
	 */
	public View getView(final int index, View row, ViewGroup parent) {
		GridHolder holder = null;
		if (row == null) {
			row = mInflater.inflate(R.layout.grid_item, null);
			holder = new GridHolder();
			holder.appImage = (ImageView) row.findViewById(R.id.itemImage);
			holder.appName = (TextView) row.findViewById(R.id.itemText);
			holder.addImage = (ImageView) row.findViewById(R.id.additemImage);
			row.setTag(holder);
		} else {
			holder = (GridHolder) row.getTag();
		}
		final DmMagazine object = icons.get(index);
		if (object != null) {
			holder.appName.setText(object.name);
			// A null url gives the add picture and a url starting with "#" the placeholder; only
			// other entries look up object.image.
			if (object.url == null) {
				holder.appImage.setImageResource(R.drawable.custom_add);
			} else if (object.url.startsWith("#")) {
				holder.appImage.setImageResource(R.drawable.placepic);

			} else {
				final String imageUrl = object.image;
				holder.appImage.setTag(imageUrl);
				String path = SystemUtils.getSdcard() + "/.tg/"
						+ SystemUtils.getFileName(imageUrl);
				File imageFile = new File(path);
				// A cached file is decoded synchronously here; otherwise AsyncImageLoader is
				// asked, and the placeholder shows when it returns null.
				if (!imageFile.exists()) {
					// 加载图片
					Bitmap bitmap = AsyncImageLoader.loadBitmap(imageUrl, row,
							context);
					if (bitmap == null) {
						holder.appImage.setImageResource(R.drawable.placepic);
					} else {
						holder.appImage.setImageBitmap(bitmap);
					}

				} else {
					Bitmap b = BitmapFactory.decodeFile(path);
					holder.appImage.setImageBitmap(b);
				}
			}
		}
		// 默认背景
		row.setBackgroundResource(R.drawable.list_item_bg);
		// 编辑模式（falg == 0）下可拖动和删除
		switch (falg) {
		case 0:
			gridview.setFocusable(false);
			holder.addImage.setVisibility(View.VISIBLE);
			// The entry named "添加" gets no delete badge, so the dialog can never remove it.
			if (object.name.equals("添加")) {
				holder.addImage.setVisibility(View.GONE);
			}
			// 触摸图标时为GridView设置拖动处理
			holder.appImage.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					gridview.setOnTouchListener(new View.OnTouchListener() {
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
							// Checked on every event, so a change to falg stops drag handling
							// without replacing this listener.
							if (falg == 0) {
								int oldx = (int) event.getX();
								int oldy = (int) event.getY();
								ViewConfiguration configuration = ViewConfiguration
										.get(context);
								scaledTouchSlop = configuration
										.getScaledTouchSlop();
								// pointToPosition gives -1 over gaps or outside all cells, which
								// the press case below ignores.
								position = gridview.pointToPosition(oldx, oldy);
								switch (event.getAction()) {
								case MotionEvent.ACTION_DOWN:
									dragSrcPosition = position;
									dragPosition = position;
									// The last position never starts a drag, and onDrop refuses to
									// move onto it, so drags never change what sits in the final
									// slot.
									if (dragSrcPosition == gridview.getCount() - 1
											|| dragSrcPosition < 0) {
										break;
									}
									// getChildAt counts only visible children, hence subtracting
									// the first visible position.
									itemView = (ViewGroup) gridview
											.getChildAt(dragSrcPosition
													- gridview
															.getFirstVisiblePosition());

									dragPointX = oldx - itemView.getLeft();
									dragPointY = oldy - itemView.getTop();
									dragOffsetX = (int) (event.getRawX() - oldx);
									dragOffsetY = (int) (event.getRawY() - oldy);
									View dragger = itemView
											.findViewById(R.id.itemImage);
									// A drag starts only when the press lies within the picture's
									// bounds inside the cell, allowing 20 extra pixels below it;
									// otherwise nothing floats and UP moves nothing.
									if (dragger != null
											&& dragPointX > dragger.getLeft()
											&& dragPointX < dragger.getRight()
											&& dragPointY > dragger.getTop()
											&& dragPointY < dragger
													.getBottom() + 20) {

										// Example: grid height 800, touch y 300, slop 16 give up =
										// min(284, 200) = 200 and down = max(316, 600) = 600. A
										// press already near an edge, say y 100, gives up 84, so
										// the grid does not scroll until the finger moves past the
										// slop.
										upScrollBounce = Math.min(oldy
												- scaledTouchSlop,
												gridview.getHeight() / 4);
										downScrollBounce = Math.max(oldy
												+ scaledTouchSlop,
												gridview.getHeight() * 3 / 4);
										// The snapshot of the whole cell becomes the floating
										// image, and the real cell is hidden so it looks lifted
										// out of the grid.
										itemView.setDrawingCacheEnabled(true);
										Bitmap bm = Bitmap
												.createBitmap(itemView
														.getDrawingCache());
										startDrag(bm, oldx, oldy);
										if (itemView != null) {
											itemView.setVisibility(View.INVISIBLE);
										}

									}

									break;

								// The cell is made visible again before the early break, so it is
								// never left hidden. Only a drag started on the picture drops; a
								// tap or a press beside the picture moves nothing.
								case MotionEvent.ACTION_UP:
									if (itemView != null
											&& View.INVISIBLE == itemView
													.getVisibility()) {
										itemView.setVisibility(View.VISIBLE);
									}

									int upX = (int) event.getX();
									int upY = (int) event.getY();
									if (dragImageView == null) {
										break;
									}
									stopDrag();
									onDrop(upX, upY);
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

							// Returning true consumes every grid touch while this listener is
							// installed, so the GridView's own scrolling and item clicks do not
							// run.
							return true;
						}

						private void onDrag(int x, int y) {
							if (dragImageView != null) {
								windowParams.alpha = 0.8f;
								// Finger position minus the press point inside the cell plus the
								// grid's screen offset keeps the same spot of the snapshot under
								// the finger.
								windowParams.x = x - dragPointX + dragOffsetX;
								windowParams.y = y - dragPointY + dragOffsetY;
								windowManager.updateViewLayout(dragImageView,
										windowParams);
							}

							int tempPosition = gridview.pointToPosition(x, y);
							// Over a gap the last valid target is kept.
							if (tempPosition >= 0) {
								dragPosition = tempPosition;
							}

							// 拖动到最上面或最下面的处理
							if (y < upScrollBounce || y > downScrollBounce) {
								// setSelection brings the target into view, which scrolls the grid
								// while the finger stays near the top or bottom.
								gridview.setSelection(dragPosition);
							}
						}

						private void onDrop(int x, int y) {
							// Only visible children are compared, so a drop above the first
							// visible cell targets position 0, not the first visible position.
							if (y < gridview.getChildAt(0).getTop()) {
								// 超过第一个item
								dragPosition = 0;
							} else if (y > gridview.getChildAt(
									gridview.getChildCount() - 1).getBottom()
									|| (y > gridview
											.getChildAt(
													gridview.getChildCount() - 1)
											.getTop() && x > gridview
											.getChildAt(
													gridview.getChildCount() - 1)
											.getRight())) {
								// 超过最后一个item
								dragPosition = gridview.getAdapter().getCount() - 1;
							}

							// Example with 10 entries: dragging from 2 to 5 removes the entry and
							// reinserts it at index 5. A drop past the last child sets 9, which
							// equals count minus 1, so nothing moves.
							if (dragPosition != dragSrcPosition
									&& dragPosition >= 0
									&& dragPosition < gridview.getAdapter()
											.getCount()
									&& dragSrcPosition != gridview.getAdapter()
											.getCount() - 1
									&& dragPosition != gridview.getAdapter()
											.getCount() - 1) {

								// The grid's adapter is cast back to this class, so the listener
								// expects the grid to still show this adapter.
								EditGridDmMagazineAdapter adapter = (EditGridDmMagazineAdapter) gridview
										.getAdapter();
								DmMagazine dragIcon = adapter
										.getItem(dragSrcPosition);
								adapter.remove(dragIcon);
								adapter.insert(dragIcon, dragPosition);
								DmMagazinesUtils.saveListIcons(context, icons);
							}
						}

						private void startDrag(Bitmap bm, int x, int y) {
							// Any earlier floating view is removed first, so at most one snapshot
							// is on screen.
							stopDrag();

							windowParams = new WindowManager.LayoutParams();
							windowParams.gravity = Gravity.TOP | Gravity.LEFT;
							windowParams.x = x - dragPointX + dragOffsetX;
							windowParams.y = y - dragPointY + dragOffsetY;

							windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
							windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
							// FLAG_NOT_TOUCHABLE lets touches pass to the grid beneath, so it
							// keeps getting MOVE and UP; LAYOUT_IN_SCREEN with TOP|LEFT gravity
							// makes x and y screen coordinates matching the raw offsets.
							windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
									| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
									| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
									| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
							windowParams.format = PixelFormat.TRANSLUCENT;
							windowParams.windowAnimations = 0;

							ImageView iv = new ImageView(getContext());
							iv.setImageBitmap(bm);
							// The window manager is fetched here, before dragImageView is set, so
							// stopDrag never uses it while it is unset.
							windowManager = (WindowManager) getContext()
									.getSystemService(
											Context.WINDOW_SERVICE);
							windowManager.addView(iv, windowParams);
							dragImageView = iv;
						}

						private void stopDrag() {
							if (dragImageView != null) {
								windowManager.removeView(dragImageView);
								dragImageView = null;
							}
						}
					});
					// Returning false leaves the event unconsumed by the picture, so it is passed
					// on instead of ending at the image.
					return false;
				}
			});
			//设置删除图标的监听器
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
						text_icon = (TextView) delete_dialog
								.findViewById(R.id.text_icon);
						delete_dialog_submit = (TextView) delete_dialog
								.findViewById(R.id.delete_icon_sumbit);
						delete_dialog_cancel = (TextView) delete_dialog
								.findViewById(R.id.delete_icon_cancel);
						String str = "您是否要删除  ”" + object.name + "“  桌面应用？";
						text_icon.setText(str);

						delete_dialog_submit
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										icons.remove(object);
										// The entry is recorded in the deleted list unless its
										// name ends with ".." and its url starts with "#"; those
										// entries are only dropped.
										if (!object.name.endsWith("..") || !object.url.startsWith("#")) {
											// The stored list is read, the entry appended and the
											// list saved; a null read starts a new list.
											dicons = DmMagazinesUtils.readDicon(context);
											if (dicons != null) {
												dicons.add(object);
												DmMagazinesUtils.saveDeletIcons(context,
														dicons);
											} else {
												dicons = new ArrayList<DmMagazine>();
												dicons.add(object);
												DmMagazinesUtils.saveDeletIcons(context,
														dicons);
											}	
										}
										// The count shown is one less than the list size.
										textView.setText("当前共用" + (icons.size() - 1)+ "个桌面应用");
										// icons.remove bypasses ArrayAdapter's own notification,
										// so the grid is refreshed here.
										EditGridDmMagazineAdapter.this
												.notifyDataSetChanged();
										DmMagazinesUtils.saveListIcons(context,
												icons);
										delete_dialog.dismiss();
									}
								});
						delete_dialog_cancel
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										delete_dialog.dismiss();
									}
								});
					}
				}
			});
			break;
		case 8:
			// Listeners returning false replace the drag listener so normal grid handling resumes;
			// with no break, the default branch runs as well.
			gridview.setOnTouchListener(new View.OnTouchListener() {			
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});
			holder.appImage.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {				
					return false;
				}
			});
		default:
			holder.addImage.setVisibility(View.GONE);
			gridview.setFocusable(false);
			gridview.requestFocusFromTouch();
			break;
		}
		return row;

	}

	/**
	 * Views found once per inflated cell and reused through the row's tag.
	 */
	static class GridHolder {
		ImageView appImage;
		TextView appName;
		ImageView addImage;
	}
}
