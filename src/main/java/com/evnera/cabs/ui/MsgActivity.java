/*
 * Shows the signed-in user's messages, fetched from the server 20 rows at a time, and lets the
 * user open one, mark it read, delete it, delete all or mark all read. Each action sends a GET
 * through BaseNetwork with the user's id and token and a MessageResponseHandler tagged with a
 * request type. onSuccess splits the server's header code into a type and a result code and routes
 * it to the matching handle…Result method. That method edits the shared messages list and notifies
 * the adapter. selectedPosition carries the row chosen by a click or swipe into the mark-read and
 * delete handlers, so it must be set before those requests are sent. The right title button
 * toggles an animated bar that holds the bulk-action buttons.
 */
package com.evnera.cabs.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aa.android.widget.PullToRefreshSwipeMenuListView;
import com.evnera.cabs.R;
import com.evnera.cabs.SystemRuntime;
import com.evnera.cabs.Utils.Constants;
import com.evnera.cabs.Utils.Utils;
import com.evnera.cabs.data.User;
import com.evnera.cabs.http.asyn.BaseNetwork;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MsgActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		com.aa.android.widget.pulltorefresh.a.a, com.aa.android.widget.swipemenu.c.a,
		com.aa.android.widget.swipemenu.c.d{
	
	private PullToRefreshSwipeMenuListView messageList;
	private Button rightButton;
	/**
	 * Holds the delete-all and mark-all buttons; its visibility is the edit-mode flag that onClick
	 * tests to decide whether the right button opens or closes it.
	 */
	private LinearLayout buttonContainer;
	private Button removeAllButton;
	private Button markAllButton;
	private Animation showAnimation;
	private Animation hideAnimation;
	
	/**
	 * Every result handler edits this list, and MessageAdapter keeps a reference to this same list
	 * rather than its own copy, so a change only needs notifyDataSetChanged to show.
	 */
	List<MessageItem> messages = new ArrayList<MsgActivity.MessageItem>();
	private MessageAdapter adapter = null;
	/**
	 * Index into messages of the row last clicked or swiped, or -1 before any; the mark-read and
	 * delete handlers read it when the response arrives, so it must be set before those requests
	 * go out.
	 */
	int selectedPosition = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg);
		
		initViews();
		
		showAnimation = AnimationUtils.loadAnimation(this, R.anim.popdownshow);
		hideAnimation = AnimationUtils.loadAnimation(this, R.anim.popdownhide);

		// Requests the first page: message type 1, offset 0, 20 rows; the adapter is only created
		// when this response succeeds.
		loadMessages(1, 0, 20);
	}
	
	private void initViews(){
		ImageButton back = (ImageButton) findViewById(R.id.back_btn);
		back.setOnClickListener(this);
		TextView titleView = (TextView) findViewById(R.id.title_value_text);
		titleView.setText(R.string.msg_home);
		rightButton = (Button) findViewById(R.id.btn_right);
		// onClick switches this label between 编辑 and 取消 to show whether the bulk-action bar is
		// open; the clear-all and mark-all handlers reset it to 编辑 when they close the bar.
		rightButton.setText("编辑");
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(this);
		messageList = (PullToRefreshSwipeMenuListView) findViewById(R.id.msg_list);
		messageList.setMenuCreator(this);
		messageList.setOnMenuItemClickListener(this);
		// Load-more starts off and is only turned on by handleListResult when a page comes back
		// with exactly 20 rows.
		messageList.setPullLoadEnable(false);
		messageList.setPullRefreshEnable(true);
		messageList.setXListViewListener(this);
		messageList.setOnItemClickListener(this);

		buttonContainer = (LinearLayout) findViewById(R.id.btn_container);
		removeAllButton = (Button) findViewById(R.id.removeall_btn);
		removeAllButton.setOnClickListener(this);
		markAllButton = (Button) findViewById(R.id.markall_btn);
		markAllButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_btn:
			finish();
			break;
		case R.id.removeall_btn:
			confirmRemoveAll();
			break;
		case R.id.markall_btn:
			confirmMarkAllRead();
			break;
		case R.id.btn_right:
			// With no messages loaded the bar is not opened; a toast asks the user to pull down to
			// refresh instead.
			if(buttonContainer.getVisibility() != View.VISIBLE){
				if(messages.size() == 0){
					Toast.makeText(this, "您还没有收到消息，下拉刷新一下试试", Toast.LENGTH_LONG).show();
				}else{
					rightButton.setText("取消");
					showButtonContainer();
				}
			}else{
				rightButton.setText("编辑");
				hideButtonContainer();
			}
			break;
		}
	}
	
	public void showButtonContainer(){
		// Cancels a still-running hide animation before starting the show animation, so a quick
		// toggle does not leave both on the same view; hideButtonContainer mirrors this.
		hideAnimation.cancel();
		buttonContainer.startAnimation(showAnimation);
		buttonContainer.setVisibility(View.VISIBLE);
	}
	
	public void hideButtonContainer(){
		showAnimation.cancel();
		buttonContainer.startAnimation(hideAnimation);
		buttonContainer.setVisibility(View.GONE);
	}

	// builds the swipe menu with a single delete item
	@Override
	public void a(com.aa.android.widget.swipemenu.b.a menu) {
		com.aa.android.widget.swipemenu.b.b deleteItem = new com.aa.android.widget.swipemenu.b.b(getApplicationContext());
		deleteItem.a(new ColorDrawable(Color.rgb(0xF9,
				0x3F, 0x25)));
		// set item width
		deleteItem.c(Utils.dp2px(this, 90));
		// set item title
		deleteItem.a("删除");
		// set item title fontsize
		deleteItem.a(18);
		// set item title font color
		deleteItem.b(Color.WHITE);
		// add to menu
		menu.a(deleteItem);
	}

	// swipe menu item clicked
	@Override
	public void a(int position, com.aa.android.widget.swipemenu.b.a menu, int index) {
		switch (index) {
		case 0:
			// Only menu index 0 is handled, the delete item added in the creator above; the
			// position is stored first so handleDeleteResult removes the same row once the server
			// confirms.
			selectedPosition = position;
			// delete
			if(selectedPosition != -1){
				deleteMessage(messages.get(selectedPosition));
			}
			break;
		}
	}
	
	/**
	 * Sends the list query with the user's id and token. Unlike the other requests it shows no
	 * progress dialog, which is why onFinish handles its type separately. The rows arrive in
	 * handleListResult, which appends them to messages.
	 */
	public void loadMessages(int messageType, int offset, int pageSize){
		RequestParams params = new RequestParams();
		addUserParams(params);
		params.add("msgtype", String.valueOf(messageType));
		params.add("offset", String.valueOf(offset));
		params.add("pagesize", String.valueOf(pageSize));
		
		BaseNetwork request = new BaseNetwork(this, Constants.CABS_SERVER_URL,
				"usermsg", "queryUsermsgList");
		request.atomicGet(params, new MessageResponseHandler(132113));
	}
	
	/**
	 * The result handler updates the row at selectedPosition rather than this item, so callers
	 * must have pointed selectedPosition at it. The progress dialog shown here is hidden in
	 * onFinish.
	 */
	public void markRead(MessageItem item){
		showProgressDialog();
		RequestParams params = new RequestParams();
		addUserParams(params);
		params.add("msgid", item.id);
		
		BaseNetwork request = new BaseNetwork(this, Constants.CABS_SERVER_URL,
				"usermsg", "markUsermsgIsread");
		request.atomicGet(params, new MessageResponseHandler(132110));
	}
	
	/**
	 * Same flow as markRead: handleDeleteResult removes the row at selectedPosition after a 255
	 * result, and onFinish hides the dialog.
	 */
	public void deleteMessage(MessageItem item){
		showProgressDialog();
		RequestParams params = new RequestParams();
		addUserParams(params);
		params.add("msgid", item.id);
		
		BaseNetwork request = new BaseNetwork(this, Constants.CABS_SERVER_URL,
				"usermsg", "markUsermsgIsdelete");
		request.atomicGet(params, new MessageResponseHandler(132109));
	}
	
	/**
	 * Nothing is sent unless the user confirms. The positive button issues the clear request,
	 * whose result goes to handleClearAllResult; the negative one only dismisses the dialog.
	 */
	public void confirmRemoveAll(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("点击【确定】删除全部消息");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showProgressDialog();
				RequestParams params = new RequestParams();
				addUserParams(params);
				BaseNetwork request = new BaseNetwork(MsgActivity.this, Constants.CABS_SERVER_URL,
						"usermsg", "clearUsermsgList");
				request.atomicGet(params, new MessageResponseHandler(132112));
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * Works like confirmRemoveAll, but the confirmed request is routed to handleMarkAllResult.
	 */
	public void confirmMarkAllRead(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("点击【确定】将全部消息设为已读");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showProgressDialog();
				RequestParams params = new RequestParams();
				addUserParams(params);
				BaseNetwork request = new BaseNetwork(MsgActivity.this, Constants.CABS_SERVER_URL,
						"usermsg", "markAllUsermsgIsread");
				request.atomicGet(params, new MessageResponseHandler(132111));
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * When no user is signed in, both keys are still added with empty values, so every request
	 * carries userid and token.
	 */
	private void addUserParams(RequestParams params){
		User account = SystemRuntime.getInstance.getAccountManager().getUser();
		String userId = "";
		String userToken = "";
		if(account != null){
			userId = account.getUserId();
			userToken = account.getToken();
		}
		params.add("userid", userId);
		params.add("token", userToken);
	}
	
	/**
	 * Result code 255 applies the page and 252 calls showOtherLoginDialog. Any other code shows
	 * the server's info text, with the code prefixed when Constants.DEBUG is set. The other four
	 * handlers follow the same layout.
	 */
	public void handleListResult(int code, String info, JSONObject response){
		switch(code){
		case 255:
			JSONArray messageArray = response.optJSONObject("body").optJSONArray("usermsglist");
			if(messageArray != null){
				// Load-more is enabled only when a full page of 20 arrived; every other case,
				// including a missing array, disables it. Example: 20 rows enable it, and the next
				// load-more calls b with offset 20.
				if(messageArray.length() == 20){
					messageList.setPullLoadEnable(true);
				}else if(messageArray.length() == 0 && messages.size() == 0){
					messageList.setPullLoadEnable(false);
				}else{
					messageList.setPullLoadEnable(false);
				}
			}else if(messages.size() == 0){
				messageList.setPullLoadEnable(false);
			}else{
				messageList.setPullLoadEnable(false);
			}
			if(messageArray != null){
				for(int i=0;i<messageArray.length();i++){
					MessageItem item = new MessageItem();
					item.id = messageArray.optJSONObject(i).optString("msgid");
					item.title = messageArray.optJSONObject(i).optString("title");
					item.content = messageArray.optJSONObject(i).optString("content");
					// Any nonzero isread counts as read; createtime is passed to Date as
					// milliseconds.
					item.isRead = messageArray.optJSONObject(i).optInt("isread") == 0 ? false : true;
					item.date = new Date(messageArray.optJSONObject(i).optLong("createtime"));
					messages.add(item);
				}
			}
			// The adapter is created on the first successful page and reused afterwards; because
			// it shares messages, later pages only need a notify.
			if(adapter == null){
				adapter = new MessageAdapter(messages);
				messageList.setAdapter(adapter);
			}else{
				adapter.notifyDataSetChanged();
			}
			break;
		case 252:
			showOtherLoginDialog();
			break;
		default:
			if(Constants.DEBUG){
				showMessage("错误码：" + code + "," + info);
			}else{
				Toast.makeText(this, info, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Flips the flag of the row at selectedPosition; getItemViewType then returns 1 for it, so the
	 * row is redrawn with the gray read colors.
	 */
	private void handleMarkReadResult(int code, String info, JSONObject response){
		switch(code){
		case 255:
			if(selectedPosition != -1){
				messages.get(selectedPosition).isRead = true;
				adapter.notifyDataSetChanged();
			}
			break;
		case 252:
			showOtherLoginDialog();
			break;
		default:
			if(Constants.DEBUG){
				showMessage("错误码：" + code + "," + info);
			}else{
				Toast.makeText(this, info, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Removes the row at selectedPosition, shifting every later row up by one; selectedPosition
	 * itself is left unchanged.
	 */
	private void handleDeleteResult(int code, String info, JSONObject response){
		switch(code){
		case 255:
			if(selectedPosition != -1){
				messages.remove(selectedPosition);
				adapter.notifyDataSetChanged();
			}
			break;
		case 252:
			showOtherLoginDialog();
			break;
		default:
			if(Constants.DEBUG){
				showMessage("错误码：" + code + "," + info);
			}else{
				Toast.makeText(this, info, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Empties the list and turns load-more off, since there is nothing left to page. It then
	 * leaves edit mode by resetting the label and hiding the bar.
	 */
	private void handleClearAllResult(int code, String info, JSONObject response){
		switch(code){
		case 255:
			messages.clear();
			adapter.notifyDataSetChanged();
			messageList.setPullLoadEnable(false);
			rightButton.setText("编辑");
			hideButtonContainer();
			break;
		case 252:
			showOtherLoginDialog();
			break;
		default:
			if(Constants.DEBUG){
				showMessage("错误码：" + code + "," + info);
			}else{
				Toast.makeText(this, info, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Sets every loaded message read locally instead of reloading, then leaves edit mode like
	 * handleClearAllResult.
	 */
	private void handleMarkAllResult(int code, String info, JSONObject response){
		switch(code){
		case 255:
			for(MessageItem item : messages){
				item.isRead = true;
			}
			adapter.notifyDataSetChanged();
			rightButton.setText("编辑");
			hideButtonContainer();
			break;
		case 252:
			showOtherLoginDialog();
			break;
		default:
			if(Constants.DEBUG){
				showMessage("错误码：" + code + "," + info);
			}else{
				Toast.makeText(this, info, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * One instance is created per request. A successful response is routed by the type carried in
	 * the server's header code, while the requestType passed here is used only in onFinish to pick
	 * the cleanup.
	 */
	class MessageResponseHandler extends JsonHttpResponseHandler{
		
		private int requestType;
		
		public MessageResponseHandler(int requestType){
			this.requestType = requestType;
		}
		
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			JSONObject headerJsonObj = response.optJSONObject("header");
			int code = headerJsonObj.optInt("code");
			String info = headerJsonObj.optString("info");
			// low byte is the result code, the bits above it the request type
			int errorCode = code & 0xff;
			// Example: a header code of 33821183 is 132113 × 256 + 255, giving errorCode 255 and
			// biztype 132113, which goes to handleListResult. A biztype matching no case is
			// ignored.
			int biztype = code >> 8 & 0xffffff;
			switch(biztype){
			case 132113:
				handleListResult(errorCode, info, response);
				break;
			case 132110:
				handleMarkReadResult(errorCode, info, response);
				break;
			case 132109:
				handleDeleteResult(errorCode, info, response);
				break;
			case 132112:
				handleClearAllResult(errorCode, info, response);
				break;
			case 132111:
				handleMarkAllResult(errorCode, info, response);
				break;
			}
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			Toast.makeText(MsgActivity.this, R.string.msg_network_error, Toast.LENGTH_LONG).show();
		}
		
		@Override
		public void onFinish() {
			// List loads opened no progress dialog, so they call the list widget's a and b
			// instead; every other type hides the dialog its sender opened.
			switch(requestType){
			case 132113:
				messageList.a();
				messageList.b();
				break;
			default:
				hideProgressDialog();
				break;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Row positions from the list are one higher than indexes into messages, so position 1
		// maps to messages.get(0). The result is kept in selectedPosition for markRead's handler.
		selectedPosition = position - 1;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(messages.get(selectedPosition).title);
		builder.setMessage(messages.get(selectedPosition).content);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only unread messages trigger a mark-read request; the index is read when the
				// button is pressed.
				if(!messages.get(selectedPosition).isRead){
					markRead(messages.get(selectedPosition));
				}
			}
		});
		builder.create().show();
		
	}
	
	class MessageItem{
		
		public String id;
		public String title;
		public String content;
		public Date date;
		public boolean isRead;
	}
	
	/**
	 * Two view types keep read and unread rows from recycling into each other. Unread rows keep
	 * the layout's own text colors, while read rows set gray colors that would otherwise stick to
	 * a recycled view.
	 */
	class MessageAdapter extends BaseAdapter{

		private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		private List<MessageItem> items = null;
		
		public MessageAdapter(List<MessageItem> items){
			this.items = items;
		}
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are plain positions, so they change when a row above is deleted.
			return position;
		}
		
		@Override
		public int getItemViewType(int position) {
			// Returns 1 for read and 0 for unread; any value must stay below the 2 returned by
			// getViewTypeCount.
			return items.get(position).isRead ? 1 : 0;
		}
		
		@Override
		public int getViewTypeCount() {
			return 2;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(getItemViewType(position) == 0){
				MessageViewHolder viewHolder = null;
				
				// The layout is inflated and its holder built only for a fresh view; a recycled
				// view already carries its holder in the tag.
				if(convertView == null){
					convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_item_layout, parent, false);
					
					viewHolder = new MessageViewHolder(convertView);
					convertView.setTag(viewHolder);
				}
				viewHolder = (MessageViewHolder) convertView.getTag();
				
				MessageItem item = items.get(position);
				viewHolder.titleView.setText(item.title);
				viewHolder.dateView.setText(dateFormat.format(item.date));
				viewHolder.contentView.setText(item.content);
			}else{
				MessageViewHolder viewHolder = null;
				
				if(convertView == null){
					convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_item_layout, parent, false);
					
					viewHolder = new MessageViewHolder(convertView);
					convertView.setTag(viewHolder);
				}
				viewHolder = (MessageViewHolder) convertView.getTag();
				
				MessageItem item = items.get(position);
				viewHolder.titleView.setText(item.title);
				viewHolder.titleView.setTextColor(Color.LTGRAY);
				viewHolder.dateView.setText(dateFormat.format(item.date));
				viewHolder.dateView.setTextColor(Color.GRAY);
				viewHolder.contentView.setText(item.content);
				viewHolder.contentView.setTextColor(Color.GRAY);
			}
			return convertView;
		}
		
		/**
		 * Caches the three text views, looked up once per inflated row.
		 */
		class MessageViewHolder{
			
			public View itemView;
			public TextView titleView;
			public TextView dateView;
			public TextView contentView;
			
			public MessageViewHolder(View view){
				itemView = view;
				titleView = (TextView) itemView.findViewById(R.id.msg_title_txt);
				dateView = (TextView) itemView.findViewById(R.id.msg_date_txt);
				contentView = (TextView) itemView.findViewById(R.id.msg_content_txt);
			}
		}
	}

	// pull to refresh: reload the first page
	@Override
	public void a() {
		// Before the first successful load there is no adapter and nothing to clear; otherwise the
		// old rows are dropped because handleListResult appends.
		if(adapter != null){
			messages.clear();
			adapter.notifyDataSetChanged();
		}
		
		loadMessages(1, 0, 20);
	}

	// load the next page
	@Override
	public void b() {
		// The number of rows already loaded is the offset; e.g. after two full pages
		// messages.size() is 40, so rows from 40 onward are requested.
		loadMessages(1, messages.size(), 20);
	}
}
