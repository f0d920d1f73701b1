/*
 * Builds a themed dialog whose layout holds a title, a message or caller-supplied content view,
 * and up to three buttons. The Builder collects texts, colors, backgrounds, listeners and a type
 * bit mask, then create() inflates the layout, sizes the window, swaps the message for any content
 * view and wires buttons and type-specific behavior in setByMask. RadioListFactory and the
 * EditFactory/EditRadioFactory helpers make content views that are passed to
 * Builder.setContentView with the matching type flag. Once created, the dialog's accessors find
 * views by id in that content, and selectedIndex is shared between the dialog and the list and
 * radio-group listeners that setByMask installs.
 */
package com.rallevia.wifihotspot2.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rallevia.wifihotspot2.R;

import java.util.Arrays;
import java.util.List;

public class Hojy_CustomDialog extends Dialog {
	/**
	 * Type bit mask copied from the Builder in create(); every test uses &, so flags combine, e.g.
	 * RADIOGROUP|EDIT = 3 turns on both the radio-group and the edit branches.
	 */
	private int mDialogType = 0;	
	
	private Bundle mData;
	/**
	 * The flags are distinct powers of two (0, 1, 2, 4), so each has its own bit; NORMAL sets no
	 * bit and so matches none of the mask tests.
	 */
	public static final int NORMAL = 0;
	public static final int RADIOGROUP = 1;
	public static final int EDIT = 2;
	public static final int RADIO_LIST = 4;
	/**
	 * RADIO_NO_SELECTED (-1) is also what getSelectedRadio returns for a dialog with neither radio
	 * flag.
	 */
	public static final int RADIO_SELECTED_1 = 0;
	public static final int RADIO_SELECTED_2 = 1;
	public static final int RADIO_NO_SELECTED = -1;

	/**
	 * The anonymous button handlers read these fields at click time, so a later setButtonListener
	 * call for the same button replaces the callback.
	 */
	private DialogInterface.OnClickListener positiveListener = null;
	private DialogInterface.OnClickListener negativeListener = null;
	private DialogInterface.OnClickListener neutraltiveListener = null;
	/**
	 * When true, the list item wrapper dismisses the dialog after the outer callback has run.
	 */
	private Boolean isClickAndClose = false;

	private android.widget.AdapterView.OnItemClickListener itemClickListener;
	public Boolean isChecked;

	/**
	 * Written by setSelectedRadio, the list item wrapper and the radio group's check listener, and
	 * seeded from the adapter in setByMask; getSelectedRadio returns it only for RADIOGROUP
	 * dialogs.
	 */
	public int selectedIndex;

	public Hojy_CustomDialog(Context context) {
		super(context);
	}

	public Hojy_CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * The bundle is cleared in onStop, so callers must read it before the dialog stops.
	 */
	public Bundle getData() {
		return mData;
	}

	public void setData(Bundle mData) {
		this.mData = mData;
	}

	/**
	 * Does nothing when create() has replaced the message view with a content view, because the id
	 * lookup then finds no view.
	 */
	public void setMessage(String text) {
		TextView tv = (TextView) findViewById(R.id.message);
		if (tv !=null) {
			tv.setText(text);
		}
	}

	public void setTitle(CharSequence text) {
		TextView tv = (TextView) findViewById(R.id.title);
		if (tv !=null) {
			tv.setText(text);
		}
	}

	/**
	 * Returns "" when the content has no edit field, so a missing field reads the same as empty
	 * input.
	 */
	public String getEditContent() {
		EditText editTxt = (EditText) findViewById(R.id.dialog_edit);
		return editTxt == null ? "" : editTxt.getText().toString();
	}

	public void setEditContent(String text) {
		EditText editTxt = (EditText) findViewById(R.id.dialog_edit);
		if (editTxt != null) {
			editTxt.setText(text);
			// Moves the caret to the end of the new text.
			editTxt.setSelection(editTxt.length());
		}
	}

	/**
	 * Swaps every child of the content container and clears the item callback; mDialogType is left
	 * as it was, so the radio accessors still look up their ids in the new view.
	 */
	public void changeContenView(View contentView) {
		ViewGroup container = (ViewGroup) findViewById(R.id.dialog_content);
		container.removeAllViews();
		container.addView(contentView);
		itemClickListener = null;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each time an EDIT dialog is shown, the caret goes to the end, so text filled in
		// beforehand is not edited from its start.
		if ((mDialogType & EDIT) != 0) {
			EditText edit = (EditText) findViewById(R.id.dialog_edit);
			if (edit != null) {
				edit.setSelection(edit.length());
			}
		}
	}

	public void setSelectedRadio(int index) {
		// For lists the index goes to the adapter, whose setSelect ignores positions at or beyond
		// the list size while selectedIndex still takes the value; e.g. with 3 items, index 5 sets
		// selectedIndex to 5 and leaves the mark where it was.
		if ((mDialogType & RADIO_LIST) != 0) {
			selectedIndex = index;
			RadioListFactory.RadioListAdapter adapter = (RadioListFactory.RadioListAdapter) ((ListView) findViewById(R.id.dialog_listview))
					.getAdapter();
			adapter.setSelect(index);
		}

		if ((mDialogType & RADIOGROUP) != 0) {
			selectedIndex = index;
			// Checking a button in the group also fires the check listener from setByMask, which
			// writes the same value into selectedIndex.
			if (index == RADIO_SELECTED_1) {
				((RadioButton) findViewById(R.id.dialog_radio1))
						.setChecked(true);
			} else if (index == RADIO_SELECTED_2) {
				((RadioButton) findViewById(R.id.dialog_radio2))
						.setChecked(true);
			} else {
				((RadioButton) findViewById(R.id.dialog_radio1))
						.setChecked(false);
				((RadioButton) findViewById(R.id.dialog_radio2))
						.setChecked(false);
				// Any index other than 0 or 1 clears both buttons and stores -1, so out-of-range
				// values never stay in selectedIndex.
				selectedIndex = RADIO_NO_SELECTED;
			}
		}
	}

	public int getSelectedRadio() {
		int selected;
		// RADIO_LIST wins when both radio bits are set; the list value comes from the adapter, so
		// it reflects setSelect's range check instead of selectedIndex.
		if ((mDialogType & RADIO_LIST) != 0) {
			RadioListFactory.RadioListAdapter adapter = (RadioListFactory.RadioListAdapter) ((ListView) findViewById(R.id.dialog_listview))
					.getAdapter();
			selected = adapter.getSelected();
		} else if ((mDialogType & RADIOGROUP) != 0) {
			selected = selectedIndex;
		} else {
			selected = RADIO_NO_SELECTED;
		}
		return selected;
	}

	public void setButtonText(int which, String text) {
		// Values other than the three Dialog button constants fall through and change nothing.
		switch (which) {
		case Dialog.BUTTON_POSITIVE:
			((Button) findViewById(R.id.btn_positive)).setText(text);
			break;
		case Dialog.BUTTON_NEGATIVE:
			((Button) findViewById(R.id.btn_negative)).setText(text);
			break;
		case Dialog.BUTTON_NEUTRAL:
			((Button) findViewById(R.id.btn_neutral)).setText(text);
			break;
		}
	}

	/**
	 * Each case installs a view click handler that forwards to the DialogInterface listener with
	 * this dialog and the button constant; a click does not dismiss the dialog, so the listener
	 * has to call dismiss itself.
	 */
	public void setButtonListener(int which, DialogInterface.OnClickListener listener) {
		switch (which) {
		case Dialog.BUTTON_POSITIVE:
			positiveListener = listener;
			findViewById(R.id.btn_positive).setOnClickListener(new android.view.View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							positiveListener.onClick(Hojy_CustomDialog.this, Dialog.BUTTON_POSITIVE);
						}
					});
			break;
		case Dialog.BUTTON_NEGATIVE:
			negativeListener = listener;
			findViewById(R.id.btn_negative).setOnClickListener(
					new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							negativeListener.onClick(
									Hojy_CustomDialog.this, Dialog.BUTTON_NEGATIVE);
						}
					});

			break;
		case Dialog.BUTTON_NEUTRAL:
			neutraltiveListener = listener;
			findViewById(R.id.btn_neutral).setOnClickListener(
					new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							neutraltiveListener.onClick(
									Hojy_CustomDialog.this, Dialog.BUTTON_NEUTRAL);
						}
					});
			break;
		}
	}
	
	// 包装listener：先更新列表选中项，再回调外部listener，按需关闭对话框
	public void setOnItemClickListener(
			android.widget.AdapterView.OnItemClickListener listener,
			Boolean isClickClose) {
		Log.i("devuser","setting...");
		itemClickListener = listener;
		isClickAndClose = isClickClose;
		// The current content must contain a dialog_listview, since the result is used without a
		// null check.
		final ListView lv = (ListView) findViewById(R.id.dialog_listview);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ListView lv = (ListView) parent;
				((RadioListFactory.RadioListAdapter) lv.getAdapter()).setSelect(position);
				selectedIndex = position;

				if (itemClickListener != null) {
					itemClickListener.onItemClick(parent, view, position, id);
				}

				if (isClickAndClose) {
					Hojy_CustomDialog.this.dismiss();
				}
			}
		});
	}

	/**
	 * Drops the item callback and the data bundle when the dialog stops; the button listeners stay,
	 * so a dialog that is shown again still answers its buttons.
	 */
	protected void onStop() {
		Log.i("APNModifyActivity", "Dialog stop");
		isChecked = null;
		itemClickListener = null;
		mData = null;
		super.onStop();
	}

	/**
	 * Collects every dialog setting; all setters except setDialogView return this for chaining,
	 * and nothing is built until create().
	 */
	public static class Builder {
		public static int COLOR_POSITIVE = 0xff45a2e1;
		public static int COLOR_NEGATIVE = 0xff919191;
		Hojy_CustomDialog dialog;
		private int dialogType = NORMAL;
		private Context mContext;
		/**
		 * create() uses the ids title, layout_title, dialog_content, message, the three buttons
		 * and both dividers from this layout without null checks, so a replacement layout must
		 * hold them all.
		 */
		private int DialogLayoutId = R.layout.dialogfix;
		/**
		 * Null (setNoTitle) hides the whole title area; any non-null value, the default included,
		 * keeps it shown.
		 */
		private String title = "";
		private CharSequence messageText = "";
		/**
		 * The CENTER default makes create() leave the gravity that the layout itself defines.
		 */
		private int msgGravity = Gravity.CENTER;
		private View contentView = null;
		private boolean mCancelable = true;
		/**
		 * A null text hides that button in create(), so a listener given without text is never
		 * attached.
		 */
		private String positiveBtnText = null;
		private String neutralBtnText = null;
		private String negativeBtnText = null;

		private OnClickListener positiveBtnClickListener = null;
		private OnClickListener negativeBtnClickListener = null;
		private OnClickListener neutralBtnClickListener = null;

		/**
		 * -1 keeps the background the layout or the single-button rule chose; any other resource
		 * id replaces it.
		 */
		private int positiveBtnBgId = -1;
		private int negativeBtnBgId = -1;
		private int neutralBtnBgId = -1;
		
		/**
		 * Color resource ids, resolved to a ColorStateList in setButton.
		 */
		private int positiveBtnTextColorId = R.color.btn_text_dialog_positive;
		private int negativeBtnTextColorId = R.color.btn_text_dialog_negative;
		private int neutralBtnTextColorId = R.color.btn_text_dialog_negative;
		private android.widget.AdapterView.OnItemClickListener itemClickListener = null;
		private Boolean isClickAndClose = false;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setNoTitle() {
			title = null;
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setTitle(int titleId) {
			this.title = (String) mContext.getText(titleId);
			return this;
		}

		//设置dialog中message 显示内容
		public Builder setMessage(String message) {
			messageText = message;
			return this;
		}

		//设置dialog中message 显示内容
		public Builder setMessage(CharSequence text) {
			messageText = text;
			return this;
		}

		//设置dialog中message 显示内容
		public Builder setMessage(int messageId) {
			messageText = (String) mContext.getText(messageId);
			return this;
		}

		public Builder setMessageGravity(int gravity) {
			msgGravity = gravity;
			return this;
		}

		//dialog setContentView 传入参数是View
		public Builder setContentView(View v) {
			contentView = v;
			return this;
		}

		//dialog setContentView 传入参数是View
		public Builder setContentView(View v, int type) {
			contentView = v;
			dialogType = type;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeBtnText = (String) mContext
					.getText(negativeButtonText);
			this.negativeBtnClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeBtnText = negativeButtonText;
			this.negativeBtnClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(int positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveBtnText = (String) mContext
					.getText(positiveButtonText);
			this.positiveBtnClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveBtnText = positiveButtonText;
			this.positiveBtnClickListener = listener;
			return this;
		}
		
		public Builder setNeutralButton(int neutralButtonText,
				DialogInterface.OnClickListener listener) {
			this.neutralBtnText = (String) mContext.getText(neutralButtonText);
			this.neutralBtnClickListener = listener;
			return this;
		}

		public Builder setNeutralButton(String neutralButtonText,
				DialogInterface.OnClickListener listener) {
			this.neutralBtnText = neutralButtonText;
			this.neutralBtnClickListener = listener;
			return this;
		}
		/**
		 * 将确定、取消按钮的背景和文字颜色互换
		 */
		public Builder setButtonInverse() {//按钮颜色反转			
			// Swaps positive and negative colors and backgrounds and leaves neutral alone;
			// setButtonBg and setButtonTextColor write the same fields, so whichever is called
			// last wins.
			positiveBtnBgId = R.drawable.btn_dialog_positiveinv;
			negativeBtnBgId = R.drawable.btn_dialog_negativeinv;
			
			positiveBtnTextColorId = R.color.btn_text_dialog_negative;
			negativeBtnTextColorId = R.color.btn_text_dialog_positive;
			return this;
		}
		
		public Builder setButtonBg(int buttonType, int resId) {
			switch (buttonType) {
			case Dialog.BUTTON_POSITIVE:
				positiveBtnBgId = resId;
				break;
			case Dialog.BUTTON_NEGATIVE:
				negativeBtnBgId = resId;
				break;
			case Dialog.BUTTON_NEUTRAL:
				neutralBtnBgId = resId;
				break;
			}
			
			return this;
		}
		
		public Builder setButtonTextColor(int buttonType, int colorId) {
			switch (buttonType) {
			case Dialog.BUTTON_POSITIVE:
				positiveBtnTextColorId = colorId;
				break;
			case Dialog.BUTTON_NEGATIVE:
				negativeBtnTextColorId = colorId;				
				break;
			case Dialog.BUTTON_NEUTRAL:
				neutralBtnTextColorId = colorId;
				break;
			}
			return this;
		}
		
		public Builder setCancelable(boolean cancelable) {
			this.mCancelable = cancelable;
			return this;
		}

		/**
		 * Returns void, unlike the other setters, so it cannot sit inside a call chain.
		 */
		public void setDialogView(int layoutId) {
			this.DialogLayoutId = layoutId;
		}

		/**
		 * isClickAndClose: a list item click also dismisses the dialog (false when never set).
		 */
		public Builder setOnItemClickListener(Boolean isClickAndClose,
				android.widget.AdapterView.OnItemClickListener listener) {
			this.isClickAndClose = isClickAndClose;
			this.itemClickListener = listener;
			return this;
		}

		public Hojy_CustomDialog create() {
			// Each call builds a fresh dialog and overwrites the dialog field that setButton and
			// setByMask use, so those helpers must run after this line.
			dialog = new Hojy_CustomDialog(mContext,
					R.style.Hojy_Dialog);

			dialog.mDialogType = dialogType;

			// 实例化dialog组件---布局设置
			View dialogView = LayoutInflater.from(mContext).inflate(
					DialogLayoutId, null);

			dialog.setContentView(dialogView);
			// mContext is cast to Activity, so the Builder needs an Activity context to create a
			// dialog.
			Display display = ((Activity) mContext).getWindowManager()
					.getDefaultDisplay();

			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			// Integer division truncates, e.g. a 1080-pixel-wide display gives 1080 * 89 / 100 =
			// 961.
			lp.width = display.getWidth() * 89 / 100; // 设置宽度

			dialog.getWindow().setAttributes(lp);
			
			dialog.setCancelable(mCancelable);
			// One flag controls both back-key cancel and dismissal on a touch outside the dialog.
			dialog.setCanceledOnTouchOutside(mCancelable);

			// 根据传入的参数自动更新
			if (title != null) {
				((TextView) dialogView.findViewById(R.id.title))
						.setText(title);
			} else {
				dialogView.findViewById(R.id.layout_title).setVisibility(
						View.GONE);
			}

			ViewGroup container = (ViewGroup) dialogView
					.findViewById(R.id.dialog_content);
			TextView message = (TextView) dialogView
					.findViewById(R.id.message);

			if (contentView == null) {
				message.setText(messageText);
				if (msgGravity != Gravity.CENTER) {
					message.setGravity(msgGravity);
				}
			} else {
				// The content view takes the message's former slot so the siblings keep their
				// order; after this, message lookups by id find nothing.
				int index = container.indexOfChild(message);
				container.removeView(message);
				container.addView(contentView, index);
			}

			Button btnPositive = (Button) dialogView
					.findViewById(R.id.btn_positive);
			Button btnNegative = (Button) dialogView
					.findViewById(R.id.btn_negative);
			
			Button btnNeutral = (Button) dialogView
					.findViewById(R.id.btn_neutral);

			View divierOfbtn1 = dialogView
					.findViewById(R.id.dialog_divider1_btn);
			View divierOfbtn2 = dialogView
					.findViewById(R.id.dialog_divider2_btn);
			
			// setButton reaches dialog.setButtonListener, whose findViewById works only because
			// setContentView has already run.
			setButton(btnPositive, Dialog.BUTTON_POSITIVE, positiveBtnTextColorId, positiveBtnText, positiveBtnClickListener);
			setButton(btnNeutral, Dialog.BUTTON_NEUTRAL, neutralBtnTextColorId, neutralBtnText, neutralBtnClickListener);
			setButton(btnNegative, Dialog.BUTTON_NEGATIVE, negativeBtnTextColorId, negativeBtnText, negativeBtnClickListener);
			
			// With only a positive button, both dividers are hidden (neutral text is null too) and
			// the positive button takes the single-button background.
			if (negativeBtnText == null) {
				divierOfbtn1.setVisibility(View.GONE);
				btnPositive.setBackgroundResource(R.drawable.btn_dialog_positive_single);
			}
			
			if (neutralBtnText == null) {
				divierOfbtn2.setVisibility(View.GONE);
			}
			
			// Without a positive button, the negative button takes the single-button background in
			// its place.
			if (positiveBtnText == null) {
				divierOfbtn2.setVisibility(View.GONE);
				btnNegative.setBackgroundResource(R.drawable.btn_dialog_negative_single);
			}

			// Custom backgrounds come last, so they override the single-button backgrounds; a
			// failure is printed and the rest of the dialog is still returned.
			try {
				if (positiveBtnBgId != -1) {
					btnPositive.setBackgroundResource(positiveBtnBgId);
				}
				if (negativeBtnBgId != -1) {
					btnNegative.setBackgroundResource(negativeBtnBgId);
				}
				if (neutralBtnBgId != -1) {
					btnNeutral.setBackgroundResource(neutralBtnBgId);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// If the content lacks the ids the type bits expect, the exception is printed and the
			// dialog is returned without that type behavior.
			try {
				setByMask();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return dialog;
		}

		private void setByMask() {
			// Tapping either label checks its button, and the group listener maps the checked id
			// to 0, 1 or -1 in the dialog's selectedIndex.
			if ((dialogType & RADIOGROUP) != 0) {
				RadioGroup radioGroup = (RadioGroup) contentView
						.findViewById(R.id.dialog_radio_group);
				final RadioButton radio1 = (RadioButton) contentView
						.findViewById(R.id.dialog_radio1);
				final RadioButton radio2 = (RadioButton) contentView
						.findViewById(R.id.dialog_radio2);
				TextView radioText1 = (TextView) contentView
						.findViewById(R.id.dialog_radio1_text);
				TextView radioText2 = (TextView) contentView
						.findViewById(R.id.dialog_radio2_text);

				radioText1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						radio1.setChecked(true);
					}
				});

				radioText2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						radio2.setChecked(true);
					}
				});

				radioGroup
						.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(RadioGroup group,
									int checkedId) {
								if (checkedId == radio1.getId()) {
									dialog.selectedIndex = RADIO_SELECTED_1;
								} else if (checkedId == radio2.getId()) {
									dialog.selectedIndex = RADIO_SELECTED_2;
								} else {
									dialog.selectedIndex = RADIO_NO_SELECTED;
								}
							}
						});
			}

			// 如果是radioList粉香 则需要添加事件：使用包装类进行设置
			if ((dialogType & RADIO_LIST) != 0) {
				// The content view was added to the dialog earlier in create(), so the dialog's
				// own lookup in setOnItemClickListener finds the same list.
				ListView lv = (ListView) contentView
						.findViewById(R.id.dialog_listview);
				// 这里将默认选中项捕获
				dialog.selectedIndex = ((RadioListFactory.RadioListAdapter) lv.getAdapter()).curRadioPosition;
				dialog.setOnItemClickListener(itemClickListener, isClickAndClose);
			}
		}
		
		/**
		 * 
		 * @param button		目标按钮
		 * @param which			按钮行索引
		 * @param colorId		按钮字体颜色Id
		 * @param text			按钮字体内容
		 * @param listener		按钮点击预定义方法处理类
		 */
		private void setButton(Button button, int which, int colorId, String text, DialogInterface.OnClickListener listener) {
			// 需要分别处理三个有关文字响应的button
			if (text != null) {
				button.setText(text);
				button.setTextColor(mContext.getResources()
						.getColorStateList(colorId));

				if (listener != null)
					dialog.setButtonListener(which, listener);
			} else {
				button.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Makes a list content view for a RADIO_LIST dialog: creat() inflates the list layout,
	 * attaches a RadioListAdapter with the initial selection and binder, sizes the list and
	 * scrolls near the selection.
	 */
	public static class RadioListFactory<T> {
		ListView listView;
		/**
		 * 实现数据的自动绑定 重写绑定方法
		 */
		private OnBinData mBinder;
		private int mSelectedIndex = 0;
		private Context mContext;
		private List<T> mListData;
		/**
		 * Number of rows to size the list for; the constructors that take it cap it at 10, e.g. 15
		 * becomes 10.
		 */
		private int shownum_item = 5;

		private int layoutId = R.layout.dialog_list;
		private int itemLayoutId = R.layout.item_text_radio;

		public RadioListFactory(Context context, List<T> data,
				int selectIndex, OnBinData binder) {
			this.mContext = context;
			this.mListData = data;
			this.mSelectedIndex = selectIndex;
			this.mBinder = binder;
		}

		public RadioListFactory(Context context, List<T> data,
				int selectIndex, int shownum_item, OnBinData binder) {
			this(context, data, selectIndex, binder);
			this.shownum_item = shownum_item > 10 ? 10 : shownum_item;
		}

		public RadioListFactory(Context context, String[] data, int selectIndex) {
			/*
			 * 默认的选项为 1.字符串类型 2.默认布局
			 */
			this(context, null, selectIndex, null);
			// Delegating with null data first means the list and binder are set here; the binder
			// returns each item as its own string.
			this.mListData = Arrays.asList((T[]) data);

			this.mBinder = new OnBinData() {

				@Override
				public String getText(Object object) {
					return (String) object;
				}
			};
		}

		public RadioListFactory(Context context, String[] data,
				int selectIndex, int shownum_item) {
			this(context, data, selectIndex);
			this.shownum_item = shownum_item > 10 ? 10 : shownum_item;
		}

		private int calListViewHeight(ListView listView, int showitem_num) {
			return Utility.setListViewHeight(listView, showitem_num);
		}

		public static interface OnBinData {
			public String getText(Object object);
		}

		/**
		 * curRadioPosition marks the one selected row; binData picks the on or off image per row,
		 * so changing it and calling notifyDataSetChanged moves the mark.
		 */
		public static class RadioListAdapter<T> extends
				ImprovedBaseAdapter<T> {
			int curRadioPosition;
			OnBinData mBinder;

			public RadioListAdapter(Context context, List<T> data,
					int layoutID, int[] viewIds, int selectedIndex,
					OnBinData mBinder) {
				super(context, data, layoutID, viewIds);

				curRadioPosition = selectedIndex;
				this.mBinder = mBinder;
			}

			public boolean setSelect(int position) {
				// Positions at or beyond the size return false and change nothing; negative values
				// are accepted, e.g. -1 leaves no row marked since no position equals it.
				if (position < this.mData.size()) {
					this.curRadioPosition = position;
					notifyDataSetChanged();
					return true;
				} else {
					return false;
				}
			}

			public int getSelected() {
				return curRadioPosition;
			}

			@Override
			protected void binData(ViewHolder holder, int position) {
				TextView text = (TextView) holder.getView(R.id.item_text);

				// The binder turns each item into the row text.
				text.setText(mBinder.getText(this.getItem(position)));

				if (curRadioPosition == position) {
					holder.getImageView(R.id.item_radio).setBackgroundResource(
							R.drawable.radio_btn_on);
				} else {
					holder.getImageView(R.id.item_radio).setBackgroundResource(
							R.drawable.radio_btn_off);
				}
			}
		}

		public View creat() {
			View view = LayoutInflater.from(this.mContext).inflate(this.layoutId, null);
			listView = (ListView) view.findViewById(R.id.dialog_listview);

			RadioListAdapter<T> mAdapter = new RadioListAdapter<T>(this.mContext, this.mListData, this.itemLayoutId,
					new int[] { R.id.item_text, R.id.item_radio }, this.mSelectedIndex, this.mBinder);

			listView.setAdapter(mAdapter);

			calListViewHeight(listView, shownum_item);
			
			// Scrolls so up to two rows show above the selection, e.g. index 6 gives
			// setSelection(4) and indexes 0 to 2 give 0.
			int selection = mSelectedIndex  > 2 ? mSelectedIndex - 2 : 0;
			
			listView.setSelection(selection);
			int flg = Hojy_CustomDialog.RADIO_LIST;
			// The flag is stored as an Integer tag on the returned view.
			view.setTag(flg);
			return view;
		}
	}
	
	public static View EditRadioFactory(Context context, String text, InputFilter[] filters) {
		// A null text becomes "", and filters are applied only when given; the result is meant for
		// Builder.setContentView.
		View contenView = LayoutInflater.from(context).inflate(R.layout.dialog_edit_radio, null, true);
		((EditText)contenView.findViewById(R.id.dialog_edit)).setText(text == null ? "" : text);
		if (filters != null) {
			((EditText)contenView.findViewById(R.id.dialog_edit)).setFilters(filters);
		}
		return contenView;
	}
	
	public static View EditRadioFactory(Context context, String text, InputFilter[] filters, String hint) {
		// Same view as the three-argument version, with the given hint set on the edit field.
		View contenView = EditRadioFactory(context, text, filters);
		((EditText)contenView.findViewById(R.id.dialog_edit)).setHint(hint);
		return contenView;
	}
	
	public static View EditRadioFactory(Context context, String text, InputFilter[] filters, int hintId) {
		View contenView = EditRadioFactory(context, text, filters);
		// Resolves the hint from a string resource before setting it.
		String hint = context.getResources().getString(hintId);
		((EditText)contenView.findViewById(R.id.dialog_edit)).setHint(hint);
		return contenView;
	}
	
	
	/**
	 * 获取EDITTEXT 布局组件
	 */
	public static View EditFactory(Context context, String text, InputFilter[] filters) {
		// Inflates the plain edit layout for an EDIT dialog; a null text becomes "" and filters
		// are applied only when given.
		View contenView = LayoutInflater.from(context).inflate(R.layout.dialog_edit, null, true);
		((EditText)contenView.findViewById(R.id.dialog_edit)).setText(text == null ? "" : text);
		
		if (filters != null) {
			((EditText)contenView.findViewById(R.id.dialog_edit)).setFilters(filters);
		}
		return contenView;
	}
	
	public static View EditFactory(Context context, String text, InputFilter[] filters, String hint) {
		// Same view as the three-argument version, with the given hint set on the edit field.
		View contenView = EditFactory(context, text, filters);
		((EditText)contenView.findViewById(R.id.dialog_edit)).setHint(hint);
		return contenView;
	}
	
	public static View EditFactory(Context context, String text, InputFilter[] filters, int hintId) {
		View contenView = EditFactory(context, text, filters);
		// Resolves the hint from a string resource before setting it.
		String hint = context.getResources().getString(hintId);
		((EditText)contenView.findViewById(R.id.dialog_edit)).setHint(hint);
		return contenView;
	}
}
