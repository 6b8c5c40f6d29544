/*
 * Lists device contacts that have an email address and filters them by name as the user types. For
 * a chosen address it fetches invite content from the server, then opens a mail chooser filled
 * with it. Each onResume starts a fresh load: the handler starts a worker thread that reads the
 * contacts provider, and the worker posts back so the handler shows either the empty view or the
 * list. The adapter draws filteredContactInfo, which the search filter replaces. The loader thread
 * and the filter share contactInfo under the activity's lock, and server replies arrive in
 * onRequestComplete and onRequestFailed.
 */
package jp.quatenex.photoalbum.android.friends.activity;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import jp.quatenex.android.commons.nstat.EventCollector;
import jp.quatenex.android.commons.nstat.NstatFactory;
import jp.quatenex.photoalbum.android.BaseActivity;
import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.common.log.Logger;
import jp.quatenex.photoalbum.android.friends.util.FriendsRequestUtils;
import jp.quatenex.photoalbum.android.network.api.client.async.AsyncTaskRequestListener;
import jp.quatenex.photoalbum.android.network.api.client.async.PhotoAlbumApiPayload;
import jp.quatenex.photoalbum.android.network.model.UserInviteContent;
import jp.quatenex.photoalbum.android.network.util.StringUtils;
import jp.quatenex.photoalbum.android.settings.util.ConfigUtil;

public class ContactInviteActivity extends BaseActivity implements AsyncTaskRequestListener {

	private static final int MSG_LOAD_CONTACT_START = 1;
	private static final int MSG_LOAD_CONTACT_FINISH = 2;
	private static final String TAG = ContactInviteActivity.class.getSimpleName();
	
	private ListView list;
	private EditText searchText;
	private EditText fakeEditText;
	private RelativeLayout noContactLayout;
	private RelativeLayout progressLayout;
	private FindFriendsAdapter adapter;
	private ArrayList<ContactInfo> contactInfo;
	private ArrayList<ContactInfo> filteredContactInfo;
	/**
	 * Built on the main thread with the activity, so handleMessage runs there and may touch views;
	 * the loader thread only posts FINISH to it.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) 
		{
			switch(msg.what){
				case MSG_LOAD_CONTACT_START:
					getContactList();
					break;
				case MSG_LOAD_CONTACT_FINISH:
					progressLayout.setVisibility(View.GONE);
					// With no contacts the adapter is never set, so the list stays empty and only
					// the no-contact view shows.
					if(contactInfo.size() <= 0){
						noContactLayout.setVisibility(View.VISIBLE);
						break;
					}
					// Must be set before setAdapter, since getCount reads it; as a copy of the
					// loaded list it starts with every contact.
					filteredContactInfo = new ArrayList<ContactInfo>(contactInfo);
					list.setAdapter(adapter);
					adapter.notifyDataSetChanged();			
					break;
			}
		}
		
	};
	
	/**
	 * Static, so it outlives the instance. It carries the chosen address from sendEmail to the
	 * server reply, also across a turned screen, and onDestroy clears it once the screen finishes.
	 */
	private static CharSequence mailAddressForSend = null;
		
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);		
		
		setContentView(R.layout.npa_friends_contact_invite_activity);
		setTitleBar(R.string.npa_friends_contact_list, -1, -1);
		
		list = (ListView) findViewById(R.id.npa_invite_list);

		noContactLayout = (RelativeLayout) findViewById(R.id.npa_friends_no_contact_layout);
		progressLayout = (RelativeLayout) findViewById(R.id.npa_contact_finding_layout);

		searchText = (EditText) findViewById(R.id.npa_contact_find_friend_edit_text);
		// Logs a search event for every key event on the box and consumes Enter, so the text field
		// never receives it.
		searchText.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("fnd", "contactsearch"));
				return keyCode == KeyEvent.KEYCODE_ENTER;
			}
		});
		
		fakeEditText = (EditText)findViewById(R.id.npa_invite_fake_edittext);
		addTextChangeListener();
	}

	@Override
	protected void onResume() 
	{
		super.onResume();

		noContactLayout.setVisibility(View.GONE);
		progressLayout.setVisibility(View.VISIBLE);
		
		// Each resume reloads from scratch with a new list and adapter; the adapter is attached
		// only when FINISH arrives.
		contactInfo = new ArrayList<ContactInfo>();
		adapter = new FindFriendsAdapter(this, R.id.npa_friends_id_text);
		handler.sendEmptyMessage(MSG_LOAD_CONTACT_START);
		
		// Puts focus on this field instead of the search box.
		fakeEditText.requestFocus();
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		if(isFinishing()) {
			mailAddressForSend = null;
		}
	}
		
	private void getContactList()
	{
		// The provider query runs off the main thread; the FINISH message brings control back to
		// the handler for view changes.
		new Thread() {

			@Override
			public void run() 
			{			
				getContactListFromDB();			
				handler.sendEmptyMessage(MSG_LOAD_CONTACT_FINISH);
			}
		}.start();		
	}
	
	private void getContactListFromDB()
	{
		ContentResolver cr = getContentResolver();
		// One row per email address, all columns, no selection; a contact with two addresses
		// yields two rows.
		Cursor cur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,null,null, null);
	
		if (cur.getCount() > 0) 
		{				
		    while(cur.moveToNext())
		    {
		     String email = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
		     if(StringUtils.isNotNull(email))
		     {
			     String id = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID));
			     String name = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME));
			     int visible = cur.getInt(cur.getColumnIndex(ContactsContract.CommonDataKinds.Email.IN_VISIBLE_GROUP));
			     Logger.d(TAG, name + "'s visibility is " + visible);
		     
			      // Don't display contacts that are not in a visible group
			     if(visible == 1){
		    		 ContactInfo info = new ContactInfo(id,name,email);
		    		 // equals and hashCode use contactId only, so rows of one contact merge. For
		    		 // example, contact 7 with a@x and b@x becomes one entry holding both
		    		 // addresses, and duplicate addresses are skipped.
		    		 // The search filter copies the list on its own thread under the same lock.
		    		 synchronized(ContactInviteActivity.this){
		    		 if(contactInfo.contains(info)){			    			
		    			 // contains and indexOf both match by contactId, so idx is the entry
		    			 // already holding this contact.
		    			 int idx = contactInfo.indexOf(info); 
		    			 if(!contactInfo.get(idx).email.contains(email)){
		    				 contactInfo.get(idx).addEmail(email);
		    			 }
		    		 	}
			     else{
			    		 contactInfo.add(info);
			    	 	}
		    		 }
			    	}
		     	}
		    }
		}
		cur.close();
	}

	/**
	 * position indexes filteredContactInfo, the list the rows are drawn from, so it matches the
	 * tapped row even while filtered: if the filter leaves only contact B, position 0 means B even
	 * when contactInfo starts with A.
	 */
	public void showContextMenu(final int position)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);		
		ArrayList<String> emailsArray = filteredContactInfo.get(position).email;
		// The dialog lists these addresses in order, so which indexes straight into this array.
		final CharSequence emails[] = emailsArray.toArray(new CharSequence[emailsArray.size()]);

		builder.setItems(emails, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				sendEmail(emails[which]);
				EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("fnd", "contactemail"));
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * The address is kept in the static field before the request, because onRequestComplete reads
	 * it when the invite content arrives.
	 */
	public void sendEmail(CharSequence email){
		showProgressDialog(R.string.npa_loading_processing);
		mailAddressForSend = email;
		FriendsRequestUtils.getInviteContent(this);
	}
	
	/**
	 * Count and rows come from filteredContactInfo, not from ArrayAdapter's own item store, which
	 * is never filled.
	 */
	class FindFriendsAdapter extends ArrayAdapter<ContactInfo> {
		private LayoutInflater inflater;
		private int layoutId = R.layout.npa_friends_invite_list_item;

		public FindFriendsAdapter(Context context, int textViewResourceId)
		{
			// The id passed to super is never inflated, since getView inflates layoutId itself.
			super(context, textViewResourceId);
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{
			return filteredContactInfo.size();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			
			final int pos = position;
			ContactHolder holder = new ContactHolder();
			if (convertView == null) {
				convertView = inflater.inflate(layoutId, null);
				holder.name = (TextView) convertView.findViewById(R.id.npa_friends_id_text);
				holder.inviteButton = (TextView) convertView.findViewById(R.id.npa_friends_share_button);
				convertView.setTag(holder);
			} 
			else
				holder = (ContactHolder) convertView.getTag();

			String name = filteredContactInfo.get(position).name;
			holder.name.setText(name);
			// The listener is set on every bind so a recycled row opens the menu for its current
			// position, not the one it was built for.
			holder.inviteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) 
				{	
					showContextMenu(pos);
					// The event name depends on whether the search box holds text when the invite
					// is tapped.
					if(searchText.getText() != null && StringUtils.isNotNull(searchText.getText().toString())) {
						EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("fnd", "contactsearchinvite"));
					} else {
						EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("fnd", "contactinvite"));
					}
				}
			});

			return convertView;
		}
		
		@Override
		public Filter getFilter() {
			return new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {

					// Matching is a case-insensitive substring test on the name: "an" matches both
					// "Anna" and "Dan".
					String s = constraint.toString().toLowerCase();

					FilterResults result = new FilterResults();
					
					if(s != null && s.toString().length() > 0)
					{
						ArrayList<ContactInfo> filtered = new ArrayList<ContactInfo>();
						ArrayList<ContactInfo> lItems = new ArrayList<ContactInfo>();
						
						synchronized(ContactInviteActivity.this)
						{
							// Copies under the lock and scans the copy, so the loader can keep
							// adding without the scan seeing the list change.
							lItems.addAll(contactInfo);
						}
						        
						int l = lItems.size();
						for(int i = 0; i < l; i++) 
						{
								ContactInfo m = lItems.get(i);
		
								if(m.name.toLowerCase().contains(s)) 
									filtered.add(m);								
						}
						
						result.count = filtered.size();
						result.values = filtered;
					}
					else
					{
						synchronized(ContactInviteActivity.this)
						{
							// An empty query returns contactInfo itself rather than a copy, so
							// filteredContactInfo then refers to the loader's list.
							result.values = contactInfo;
							result.count = contactInfo.size();
						}
					}
					return result;
				}
			
				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint,FilterResults results)
				{
					// Runs on the main thread; clear() empties the unused item store and, with
					// ArrayAdapter's default notify-on-change, redraws the list from the new
					// filteredContactInfo.
					filteredContactInfo = (ArrayList<ContactInfo>) results.values;
					clear();
				}
			};
		}
		
		class ContactHolder {
			TextView name;
			TextView inviteButton;
		}		
	}
		
	class ContactInfo
	{
		String contactId, name;
		ArrayList<String> email;

		public ContactInfo(String contactId, String name, String email)
		{
			this.contactId = contactId;
			this.name = name;
			this.email = new ArrayList<String>();
			this.email.add(email);
		}

		/**
		 * Equality and hashCode use contactId only; name and addresses are ignored.
		 */
		@Override
		public boolean equals(Object o)
		{
			if(o instanceof ContactInfo)
			{
				ContactInfo info = (ContactInfo)o;
				if(info.contactId.equals(contactId))
					return true;
			}
			return false;
		}
		
		@Override
		public int hashCode() {
			return contactId.hashCode();
		}
		public void addEmail(String newEmail){
			email.add(newEmail);
		}
	}

	private void addTextChangeListener()
	{
		searchText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
				// A re-created screen restores the typed text before onResume makes the adapter;
				// that screen lists every contact.
				if(adapter == null) {
					return;
				}
				// Filtering is asynchronous: notifyDataSetChanged redraws at once with the old
				// filtered list, and publishResults redraws again when the result arrives.
				adapter.getFilter().filter(s);
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}

	@Override
	public void onRequestComplete(PhotoAlbumApiPayload payload) 
	{
		// Only the invite-content reply is handled; replies of any other task type are ignored.
		if(payload.getTaskType().equals("getUserInviteContent"))
		{
			// The invite is reported to the server with the stored address before the mail intent
			// is built.
			FriendsRequestUtils.inviteUser(this, mailAddressForSend.toString());
			UserInviteContent userInviteContentObj = (UserInviteContent) payload.getParsedResultData();
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, "subject");
			sendIntent.setType("plain/text");
			// The stored address came from the contact's String list, so the cast holds.
			sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{(String) mailAddressForSend});
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, userInviteContentObj.getMail().getTitle());			
			String body = userInviteContentObj.getMail().getBody();
			// Every occurrence of the nickname placeholder in the body becomes the user's
			// nickname, or is removed when none is set; the result is then parsed as HTML.
			String nick = "";
			if (StringUtils.isNotNull(ConfigUtil.getNickName(this))) {
				nick = ConfigUtil.getNickName(this);
			}
			sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body.replace(getResources().getString(R.string.npa_friends_user_nick), nick)));
			// The progress dialog from sendEmail is closed before the chooser opens.
			dismissProgressDialog();
			startActivity(Intent.createChooser(sendIntent, "Send email"));		
		}
	}

	@Override
	public void onRequestFailed(PhotoAlbumApiPayload payload) 
	{
		String apiType = payload.getTaskType();
		String errorMessage = payload.getErrorMessage().getMessage();
		Logger.d(TAG, "onRequestFailed : " + apiType + ", ErrorMessage=" + errorMessage);
        dismissProgressDialog();
		// Failures always log and close the dialog; a toast appears only when there is message
		// text.
		if(!TextUtils.isEmpty(errorMessage)){
			Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
		}
	}
}
