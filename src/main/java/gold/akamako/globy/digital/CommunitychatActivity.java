/*
 * Runs a shared chat room on top of the Firebase Realtime Database node "CommunityChat" and four
 * Firebase Storage folders. Text is written straight to the database, while pictures, camera
 * shots, files and videos are first uploaded to Storage, and the upload's completion listener then
 * writes a message record holding the download URL. A video takes two uploads in a chain: the
 * thumbnail goes first, its completion listener starts the video upload, and that listener writes
 * the record with both URLs. Every add, change or remove under "CommunityChat" rereads the whole
 * node, rebuilds ChatMap and swaps in a new ListviewchatAdapter. That adapter picks a text, media
 * or file row from "MessageType", and an own or other layout by comparing the record's "UID" with
 * the one stored in the "data" preferences.
 */
package gold.akamako.globy.digital;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.GenericTypeIndicator;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;

public class CommunitychatActivity extends AppCompatActivity {

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult to tell the
	 * picker and camera results apart. The permission request uses its own separate code, 1000.
	 */
	public final int REQ_CD_IMAGEFP = 101;
	public final int REQ_CD_VIDEOFP = 102;
	public final int REQ_CD_ALLFP = 103;
	public final int REQ_CD_CAM = 104;
	private LinearLayout Base;
	private LinearLayout TopBar;
	private LinearLayout FrontBase;
	private LinearLayout linear29;
	private LinearLayout linear8;
	private TextView textviewuser;
	private TextView textview10;
	private TextView textview11;
	private TextView textview1;
	private ImageView imageview3;
	private ListView listviewchat;
	private LinearLayout BottomBase;
	private LinearLayout Bottomother;
	private LinearLayout BottomChat;
	private LinearLayout linear9;
	private ImageView Attachebtn;
	private LinearLayout linear11;
	private ImageView imagebtn;
	private LinearLayout linear12;
	private ImageView Videobtn;
	private LinearLayout linear10;
	private LinearLayout lineartumbnail;
	private ImageView imageviewplay;
	private ImageView imageview4;
	private ImageView Cambtn;
	private EditText messagetext;
	private ImageView openothertabbtn;
	private ImageView SendBtn;

	/**
	 * Both instances are fetched once, when the activity is constructed, and every reference and
	 * listener below is built on them.
	 */
	private FirebaseDatabase _firebase = FirebaseDatabase.getInstance();
	private FirebaseStorage _firebase_storage = FirebaseStorage.getInstance();
	
	/**
	 * Mirrors whether the Bottomother attachment panel is open. Only _othertab writes it, and the
	 * openothertabbtn click reads it to choose the opposite state.
	 */
	private boolean show_hide = false;
	/**
	 * Scratch record shared by the four senders: each one assigns a fresh map, fills it, passes it
	 * to updateChildren and then clears it.
	 */
	private HashMap<String, Object> map = new HashMap<>();
	/**
	 * Copied as "Reply" into every outgoing record. _MainUi sets it to the string "False".
	 */
	private String Reply_Mode = "";
	private String Push_key = "";
	/**
	 * Filled by the Users listener when it meets the child whose key equals the stored UID. A
	 * message sent before that child has arrived carries the empty defaults.
	 */
	private String Username = "";
	private String ProfilePic = "";
	/**
	 * Read again inside the upload continuation, which runs only after the upload ends. imgName
	 * therefore has to keep its value until getDownloadUrl has been requested.
	 */
	private String imgPath = "";
	private String imgName = "";
	/**
	 * Set when a video is picked and read later by the thumbnail completion listener, when it
	 * starts the video upload.
	 */
	private String VidPath = "";
	private String VidName = "";
	private String VidThumbPath = "";
	/**
	 * Download URL of the uploaded thumbnail. The video completion listener stores it as the
	 * record's "Image".
	 */
	private String ThumbUrl = "";
	/**
	 * Set on a general file pick and read by the file completion listener to fill "FileName" and
	 * "Extention".
	 */
	private String FilePath = "";
	private String FileName = "";
	private String Extension = "";
	/**
	 * Index of the picked item that gets uploaded. Nothing shown changes it from 0, so the first
	 * selected item is the one used.
	 */
	private double num = 0;
	/**
	 * Folder that _downloadFile resolves saved files into. initializeLogic sets it.
	 */
	private String DownPath = "";
	/**
	 * Replaced by a new list on every database reread. getView reads this field rather than the
	 * adapter's _data, and the two match because each rebuild hands the new list to a new adapter.
	 */
	private ArrayList<HashMap<String, Object>> ChatMap = new ArrayList<>();
	/**
	 * Receives the key of every added, changed or removed child, so the same key can appear more
	 * than once.
	 */
	private ArrayList<String> Chat_Key = new ArrayList<>();
	private DatabaseReference Users = _firebase.getReference("Users");
	private ChildEventListener _Users_child_listener;
	private DatabaseReference CommunityChat = _firebase.getReference("CommunityChat");
	private ChildEventListener _CommunityChat_child_listener;
	/**
	 * Content pickers whose MIME filters are set in initialize: images, videos and any type.
	 */
	private Intent ImageFp = new Intent(Intent.ACTION_GET_CONTENT);
	private Intent VideoFp = new Intent(Intent.ACTION_GET_CONTENT);
	private Intent AllFp = new Intent(Intent.ACTION_GET_CONTENT);
	private Calendar cal = Calendar.getInstance();
	/**
	 * Storage folders: images and camera shots, videos, video thumbnails, and other files.
	 */
	private StorageReference CommunityImages = _firebase_storage.getReference("CommunityImages");
	/**
	 * The listener fields stay null until initialize assigns them. Uploads are started only from
	 * onActivityResult, after initialize has run, so they always attach assigned listeners.
	 */
	private OnProgressListener _CommunityImages_upload_progress_listener;
	private OnProgressListener<FileDownloadTask.TaskSnapshot> _CommunityImages_download_progress_listener;
	private OnCompleteListener<Uri> _CommunityImages_upload_success_listener;
	private OnSuccessListener<FileDownloadTask.TaskSnapshot> _CommunityImages_download_success_listener;
	private OnFailureListener _CommunityImages_failure_listener;
	private StorageReference CommunityVideo = _firebase_storage.getReference("CommunityVideo");
	private OnProgressListener _CommunityVideo_upload_progress_listener;
	private OnProgressListener<FileDownloadTask.TaskSnapshot> _CommunityVideo_download_progress_listener;
	private OnCompleteListener<Uri> _CommunityVideo_upload_success_listener;
	private OnSuccessListener<FileDownloadTask.TaskSnapshot> _CommunityVideo_download_success_listener;
	private OnFailureListener _CommunityVideo_failure_listener;
	private StorageReference ThumbnailVideoChat = _firebase_storage.getReference("ThumbnailVideoChat");
	private OnProgressListener _ThumbnailVideoChat_upload_progress_listener;
	private OnProgressListener<FileDownloadTask.TaskSnapshot> _ThumbnailVideoChat_download_progress_listener;
	private OnCompleteListener<Uri> _ThumbnailVideoChat_upload_success_listener;
	private OnSuccessListener<FileDownloadTask.TaskSnapshot> _ThumbnailVideoChat_download_success_listener;
	private OnFailureListener _ThumbnailVideoChat_failure_listener;
	private StorageReference CommunityFiles = _firebase_storage.getReference("CommunityFiles");
	private OnProgressListener _CommunityFiles_upload_progress_listener;
	private OnProgressListener<FileDownloadTask.TaskSnapshot> _CommunityFiles_download_progress_listener;
	private OnCompleteListener<Uri> _CommunityFiles_upload_success_listener;
	private OnSuccessListener<FileDownloadTask.TaskSnapshot> _CommunityFiles_download_success_listener;
	private OnFailureListener _CommunityFiles_failure_listener;
	private OnSuccessListener _CommunityFiles_delete_success_listener;
	private OnSuccessListener _CommunityImages_delete_success_listener;
	private OnSuccessListener _ThumbnailVideoChat_delete_success_listener;
	private OnSuccessListener _CommunityVideo_delete_success_listener;
	
	/**
	 * Created on first use by _Prog_Dialogue_show and reused from then on.
	 */
	private ProgressDialog prog;
	/**
	 * Reused to launch both viewers. Each click resets its target class before starting it.
	 */
	private Intent intent = new Intent();
	/**
	 * Camera capture intent. The Cambtn click sets its EXTRA_OUTPUT to a new file every time.
	 */
	private Intent Cam = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	/**
	 * Holds the current user's "UID", which decides row ownership and is stamped on every message
	 * sent.
	 */
	private SharedPreferences data;
	/**
	 * File the camera writes into. The Cambtn click sets it, and the REQ_CD_CAM result reads it in
	 * the same activity instance.
	 */
	private File _file_Cam;
	/**
	 * Hands the tapped item's URL, avatar, name and time to the image or video viewer.
	 */
	private SharedPreferences HomeTp;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.communitychat);
		// Runs before the permission check, so the views, click handlers and database listeners
		// exist whether or not permission is granted. Only the styling and folder setup in
		// initializeLogic waits for permissions.
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		
		// All three permissions must be other than denied to go straight on. If any one is denied,
		// all three are requested together under code 1000.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_DENIED && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED) {
			initializeLogic();
		}
		else {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// initializeLogic runs once the request answers, whatever the grant results say.
		if (requestCode == 1000) {
			initializeLogic();
		}
	}
	
	private void initialize(Bundle _savedInstanceState) {
		Base = (LinearLayout) findViewById(R.id.Base);
		TopBar = (LinearLayout) findViewById(R.id.TopBar);
		FrontBase = (LinearLayout) findViewById(R.id.FrontBase);
		linear29 = (LinearLayout) findViewById(R.id.linear29);
		linear8 = (LinearLayout) findViewById(R.id.linear8);
		textviewuser = (TextView) findViewById(R.id.textviewuser);
		textview10 = (TextView) findViewById(R.id.textview10);
		textview11 = (TextView) findViewById(R.id.textview11);
		textview1 = (TextView) findViewById(R.id.textview1);
		imageview3 = (ImageView) findViewById(R.id.imageview3);
		listviewchat = (ListView) findViewById(R.id.listviewchat);
		BottomBase = (LinearLayout) findViewById(R.id.BottomBase);
		Bottomother = (LinearLayout) findViewById(R.id.Bottomother);
		BottomChat = (LinearLayout) findViewById(R.id.BottomChat);
		linear9 = (LinearLayout) findViewById(R.id.linear9);
		Attachebtn = (ImageView) findViewById(R.id.Attachebtn);
		linear11 = (LinearLayout) findViewById(R.id.linear11);
		imagebtn = (ImageView) findViewById(R.id.imagebtn);
		linear12 = (LinearLayout) findViewById(R.id.linear12);
		Videobtn = (ImageView) findViewById(R.id.Videobtn);
		linear10 = (LinearLayout) findViewById(R.id.linear10);
		lineartumbnail = (LinearLayout) findViewById(R.id.lineartumbnail);
		imageviewplay = (ImageView) findViewById(R.id.imageviewplay);
		imageview4 = (ImageView) findViewById(R.id.imageview4);
		Cambtn = (ImageView) findViewById(R.id.Cambtn);
		messagetext = (EditText) findViewById(R.id.messagetext);
		openothertabbtn = (ImageView) findViewById(R.id.openothertabbtn);
		SendBtn = (ImageView) findViewById(R.id.SendBtn);
		
		ImageFp.setType("image/*");
		VideoFp.setType("video/*");
		AllFp.setType("*/*");
		HomeTp = getSharedPreferences("HomeTp", Activity.MODE_PRIVATE);
		// Lets the camera app read the output URI handed to it through EXTRA_OUTPUT.
		Cam.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		data = getSharedPreferences("data", Activity.MODE_PRIVATE);
		
		Attachebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				startActivityForResult(AllFp, REQ_CD_ALLFP);
			}
		});
		
		imagebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				startActivityForResult(ImageFp, REQ_CD_IMAGEFP);
			}
		});
		
		Videobtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				startActivityForResult(VideoFp, REQ_CD_VIDEOFP);
			}
		});
		
		Cambtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_file_Cam = FileUtil.createNewPictureFile(getApplicationContext());
				Uri _uri_Cam;
				if (Build.VERSION.SDK_INT >= 24) {
					_uri_Cam = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", _file_Cam);
				}
				else {
					_uri_Cam = Uri.fromFile(_file_Cam);
				}
				
				Cam.putExtra(MediaStore.EXTRA_OUTPUT, _uri_Cam);
				startActivityForResult(Cam, REQ_CD_CAM);
			}
		});
		
		// Swaps the send button and the attachment toggle by text length: any character shows
		// SendBtn, and an empty field shows openothertabbtn.
		messagetext.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence _param1, int _param2, int _param3, int _param4) {
				if (messagetext.getText().toString().length() > 0) {
					SendBtn.setVisibility(View.VISIBLE);
					openothertabbtn.setVisibility(View.GONE);
				}
				else {
					openothertabbtn.setVisibility(View.VISIBLE);
					SendBtn.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence _param1, int _param2, int _param3, int _param4) {
				
			}
			
			@Override
			public void afterTextChanged(Editable _param1) {
				
			}
		});
		
		openothertabbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				if (show_hide) {
					_othertab(false);
				}
				else {
					_othertab(true);
				}
			}
		});
		
		SendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Only an exactly empty string is refused. A message of only spaces is still sent.
				if (messagetext.getText().toString().equals("")) {
					SketchwareUtil.showMessage(getApplicationContext(), "Veuillez entrer un message !");
				}
				else {
					cal = Calendar.getInstance();
					map = new HashMap<>();
					// push().getKey() makes a key locally and writes nothing. That key is both the
					// child name and the stored "Pushkey", so each record carries its own key.
					Push_key = CommunityChat.push().getKey();
					map.put("Username", Username);
					map.put("ProfilePic", ProfilePic);
					map.put("Time", String.valueOf(cal.getTimeInMillis()));
					map.put("Message", messagetext.getText().toString());
					map.put("Reply", Reply_Mode);
					map.put("UID", data.getString("UID", ""));
					map.put("MessageType", "TextMessage");
					map.put("Pushkey", Push_key);
					// The write raises onChildAdded in the chat listener below, and that is how a
					// sent message shows up in the list.
					CommunityChat.child(Push_key).updateChildren(map);
					map.clear();
					messagetext.setText("");
				}
			}
		});
		
		// onChildAdded fires once for every existing user when the listener attaches, and again
		// for each new one. Only the child whose key equals the stored UID copies its "Username"
		// and "ProfilePic". onChildChanged reads the value but copies nothing.
		_Users_child_listener = new ChildEventListener() {
			@Override
			public void onChildAdded(DataSnapshot _param1, String _param2) {
				GenericTypeIndicator<HashMap<String, Object>> _ind = new GenericTypeIndicator<HashMap<String, Object>>() {}; 
				final String _childKey = _param1.getKey(); 
				final HashMap<String, Object> _childValue = _param1.getValue(_ind); 
				if (_childKey.equals(data.getString("UID", ""))) {
					if (_childValue.containsKey("Username")) {
						Username = _childValue.get("Username").toString();
					}
					if (_childValue.containsKey("ProfilePic")) {
						ProfilePic = _childValue.get("ProfilePic").toString();
					}
				}
			}
			
			@Override
			public void onChildChanged(DataSnapshot _param1, String _param2) {
				GenericTypeIndicator<HashMap<String, Object>> _ind = new GenericTypeIndicator<HashMap<String, Object>>() {}; 
				final HashMap<String, Object> _childValue = _param1.getValue(_ind); 
			}
			
			@Override
			public void onChildMoved(DataSnapshot _param1, String _param2) {
				
			}
			
			@Override
			public void onChildRemoved(DataSnapshot _param1) {
				GenericTypeIndicator<HashMap<String, Object>> _ind = new GenericTypeIndicator<HashMap<String, Object>>() {}; 
				final HashMap<String, Object> _childValue = _param1.getValue(_ind); 
			}
			
			@Override
			public void onCancelled(DatabaseError _param1) {
			}
		};
		Users.addChildEventListener(_Users_child_listener);
		
		// Each of the three callbacks ignores the single child it was handed and rereads the whole
		// node. With 50 stored messages, attaching fires onChildAdded 50 times, so the list is
		// rebuilt 50 times.
		_CommunityChat_child_listener = new ChildEventListener() {
			@Override
			public void onChildAdded(DataSnapshot _param1, String _param2) {
				GenericTypeIndicator<HashMap<String, Object>> _ind = new GenericTypeIndicator<HashMap<String, Object>>() {}; 
				final String _childKey = _param1.getKey(); 
				final HashMap<String, Object> _childValue = _param1.getValue(_ind); 
				CommunityChat.addListenerForSingleValueEvent(new ValueEventListener() {
					@Override
					public void onDataChange(DataSnapshot _dataSnapshot) {
						// The list is rebuilt from scratch in database child order, so the rows
						// follow key order.
						ChatMap = new ArrayList<>();
						// If one child cannot be turned into a map, the exception ends the loop.
						// Children read before it stay in the list and later ones are dropped from
						// this rebuild.
						try {
							GenericTypeIndicator<HashMap<String, Object>> _data_ind = new GenericTypeIndicator<HashMap<String, Object>>() {};
							for (DataSnapshot _data : _dataSnapshot.getChildren()) {
								HashMap<String, Object> _map = _data.getValue(_data_ind);
								ChatMap.add(_map);
							}
						}
						catch (Exception _e) {
							_e.printStackTrace();
						}
						Chat_Key.add(_childKey);
						// Own messages jump to the bottom; others keep the current scroll position
						if (_childValue.get("UID").toString().equals(data.getString("UID", ""))) {
							listviewchat.setAdapter(new ListviewchatAdapter(ChatMap));
							((BaseAdapter)listviewchat.getAdapter()).notifyDataSetChanged();
						}
						else {
							// The list's scroll state is saved before the adapter swap and
							// restored after it, so the reader keeps their place when someone else
							// posts.
							Parcelable _ist = listviewchat.onSaveInstanceState();
							listviewchat.setAdapter(new ListviewchatAdapter(ChatMap));
							((BaseAdapter)listviewchat.getAdapter()).notifyDataSetChanged();
							listviewchat.onRestoreInstanceState(_ist);
						}
					}
					@Override
					public void onCancelled(DatabaseError _databaseError) {
					}
				});
			}
			
			@Override
			public void onChildChanged(DataSnapshot _param1, String _param2) {
				GenericTypeIndicator<HashMap<String, Object>> _ind = new GenericTypeIndicator<HashMap<String, Object>>() {}; 
				final String _childKey = _param1.getKey(); 
				final HashMap<String, Object> _childValue = _param1.getValue(_ind); 
				CommunityChat.addListenerForSingleValueEvent(new ValueEventListener() {
					@Override
					public void onDataChange(DataSnapshot _dataSnapshot) {
						ChatMap = new ArrayList<>();
						try {
							GenericTypeIndicator<HashMap<String, Object>> _data_ind = new GenericTypeIndicator<HashMap<String, Object>>() {};
							for (DataSnapshot _data : _dataSnapshot.getChildren()) {
								HashMap<String, Object> _map = _data.getValue(_data_ind);
								ChatMap.add(_map);
							}
						}
						catch (Exception _e) {
							_e.printStackTrace();
						}
						// Changes and removals always keep the current scroll position, whoever
						// sent the message.
						Chat_Key.add(_childKey);
						Parcelable _ist = listviewchat.onSaveInstanceState();
						listviewchat.setAdapter(new ListviewchatAdapter(ChatMap));
						((BaseAdapter)listviewchat.getAdapter()).notifyDataSetChanged();
						listviewchat.onRestoreInstanceState(_ist);
					}
					@Override
					public void onCancelled(DatabaseError _databaseError) {
					}
				});
			}
			
			@Override
			public void onChildMoved(DataSnapshot _param1, String _param2) {
				
			}
			
			@Override
			public void onChildRemoved(DataSnapshot _param1) {
				GenericTypeIndicator<HashMap<String, Object>> _ind = new GenericTypeIndicator<HashMap<String, Object>>() {}; 
				final String _childKey = _param1.getKey(); 
				final HashMap<String, Object> _childValue = _param1.getValue(_ind); 
				CommunityChat.addListenerForSingleValueEvent(new ValueEventListener() {
					@Override
					public void onDataChange(DataSnapshot _dataSnapshot) {
						ChatMap = new ArrayList<>();
						try {
							GenericTypeIndicator<HashMap<String, Object>> _data_ind = new GenericTypeIndicator<HashMap<String, Object>>() {};
							for (DataSnapshot _data : _dataSnapshot.getChildren()) {
								HashMap<String, Object> _map = _data.getValue(_data_ind);
								ChatMap.add(_map);
							}
						}
						catch (Exception _e) {
							_e.printStackTrace();
						}
						Chat_Key.add(_childKey);
						Parcelable _ist = listviewchat.onSaveInstanceState();
						listviewchat.setAdapter(new ListviewchatAdapter(ChatMap));
						((BaseAdapter)listviewchat.getAdapter()).notifyDataSetChanged();
						listviewchat.onRestoreInstanceState(_ist);
					}
					@Override
					public void onCancelled(DatabaseError _databaseError) {
					}
				});
			}
			
			@Override
			public void onCancelled(DatabaseError _param1) {
			}
		};
		CommunityChat.addChildEventListener(_CommunityChat_child_listener);
		
		_CommunityImages_upload_progress_listener = new OnProgressListener<UploadTask.TaskSnapshot>() {
			@Override
			public void onProgress(UploadTask.TaskSnapshot _param1) {
			}
		};
		
		_CommunityImages_download_progress_listener = new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
			@Override
			public void onProgress(FileDownloadTask.TaskSnapshot _param1) {
			}
		};
		
		_CommunityImages_upload_success_listener = new OnCompleteListener<Uri>() {
			@Override
			public void onComplete(Task<Uri> task) {
				// A failed upload also ends here: close the progress dialog and say why
				if (!task.isSuccessful()) {
					_Prog_Dialogue_show(false, "", "");
					SketchwareUtil.showMessage(getApplicationContext(), task.getException().getMessage());
					return;
				}
				// The continuation turned the upload task into getDownloadUrl, so the result is
				// the public URL of the stored object.
				final String downloadUrl = task.getResult().toString();
				cal = Calendar.getInstance();
				map = new HashMap<>();
				Push_key = CommunityChat.push().getKey();
				map.put("Username", Username);
				map.put("ProfilePic", ProfilePic);
				map.put("Time", String.valueOf(cal.getTimeInMillis()));
				// Picture messages store their URL under "Image". Camera shots go through this
				// same listener.
				map.put("Image", downloadUrl);
				map.put("Reply", Reply_Mode);
				map.put("UID", data.getString("UID", ""));
				map.put("MessageType", "ImageFile");
				map.put("Pushkey", Push_key);
				CommunityChat.child(Push_key).updateChildren(map);
				map.clear();
				_Prog_Dialogue_show(false, "", "");
				// Closes the attachment panel and turns the toggle arrow back after a media
				// message is sent.
				Bottomother.setVisibility(View.GONE);
				openothertabbtn.setRotation(0);
			}
		};
		
		_CommunityImages_download_success_listener = new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
			@Override
			public void onSuccess(FileDownloadTask.TaskSnapshot _param1) {
			}
		};
		
		_CommunityImages_delete_success_listener = new OnSuccessListener() {
			@Override
			public void onSuccess(Object _param1) {
				
			}
		};
		
		_CommunityImages_failure_listener = new OnFailureListener() {
			@Override
			public void onFailure(Exception _param1) {
			}
		};
		
		_CommunityVideo_upload_progress_listener = new OnProgressListener<UploadTask.TaskSnapshot>() {
			@Override
			public void onProgress(UploadTask.TaskSnapshot _param1) {
			}
		};
		
		_CommunityVideo_download_progress_listener = new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
			@Override
			public void onProgress(FileDownloadTask.TaskSnapshot _param1) {
			}
		};
		
		_CommunityVideo_upload_success_listener = new OnCompleteListener<Uri>() {
			@Override
			public void onComplete(Task<Uri> task) {
				// A failed upload also ends here: close the progress dialog and say why
				if (!task.isSuccessful()) {
					_Prog_Dialogue_show(false, "", "");
					SketchwareUtil.showMessage(getApplicationContext(), task.getException().getMessage());
					return;
				}
				final String downloadUrl = task.getResult().toString();
				cal = Calendar.getInstance();
				map = new HashMap<>();
				Push_key = CommunityChat.push().getKey();
				map.put("Username", Username);
				map.put("ProfilePic", ProfilePic);
				map.put("Time", String.valueOf(cal.getTimeInMillis()));
				// A video record reuses the "ImageFile" type, with the thumbnail as "Image". Rows
				// tell videos apart only by the "Video" key being present.
				map.put("Image", ThumbUrl);
				map.put("Video", downloadUrl);
				map.put("Reply", Reply_Mode);
				map.put("UID", data.getString("UID", ""));
				map.put("MessageType", "ImageFile");
				map.put("Pushkey", Push_key);
				CommunityChat.child(Push_key).updateChildren(map);
				map.clear();
				_Prog_Dialogue_show(false, "", "");
				Bottomother.setVisibility(View.GONE);
				openothertabbtn.setRotation(0);
			}
		};
		
		_CommunityVideo_download_success_listener = new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
			@Override
			public void onSuccess(FileDownloadTask.TaskSnapshot _param1) {
			}
		};
		
		_CommunityVideo_delete_success_listener = new OnSuccessListener() {
			@Override
			public void onSuccess(Object _param1) {
				
			}
		};
		
		_CommunityVideo_failure_listener = new OnFailureListener() {
			@Override
			public void onFailure(Exception _param1) {
			}
		};
		
		_ThumbnailVideoChat_upload_progress_listener = new OnProgressListener<UploadTask.TaskSnapshot>() {
			@Override
			public void onProgress(UploadTask.TaskSnapshot _param1) {
			}
		};
		
		_ThumbnailVideoChat_download_progress_listener = new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
			@Override
			public void onProgress(FileDownloadTask.TaskSnapshot _param1) {
			}
		};
		
		_ThumbnailVideoChat_upload_success_listener = new OnCompleteListener<Uri>() {
			@Override
			public void onComplete(Task<Uri> task) {
				// A failed upload also ends here: close the progress dialog and say why
				if (!task.isSuccessful()) {
					_Prog_Dialogue_show(false, "", "");
					SketchwareUtil.showMessage(getApplicationContext(), task.getException().getMessage());
					return;
				}
				final String downloadUrl = task.getResult().toString();
				// Thumbnail is uploaded; now upload the video itself
				CommunityVideo.child(VidName).putFile(Uri.fromFile(new java.io.File(VidPath))).addOnFailureListener(_CommunityVideo_failure_listener).addOnProgressListener(_CommunityVideo_upload_progress_listener).continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
					@Override
					public Task<Uri> then(Task<UploadTask.TaskSnapshot> task) throws Exception {
						return CommunityVideo.child(VidName).getDownloadUrl();
					}}).addOnCompleteListener(_CommunityVideo_upload_success_listener);
				// Task listeners added without an executor run on the main thread, so this
				// assignment ends before the video completion listener can read ThumbUrl.
				ThumbUrl = downloadUrl;
				// Hides the thumbnail preview again. INVISIBLE rather than GONE keeps its size,
				// which the next video's _save needs.
				lineartumbnail.setVisibility(View.INVISIBLE);
			}
		};
		
		_ThumbnailVideoChat_download_success_listener = new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
			@Override
			public void onSuccess(FileDownloadTask.TaskSnapshot _param1) {
			}
		};
		
		_ThumbnailVideoChat_delete_success_listener = new OnSuccessListener() {
			@Override
			public void onSuccess(Object _param1) {
				
			}
		};
		
		_ThumbnailVideoChat_failure_listener = new OnFailureListener() {
			@Override
			public void onFailure(Exception _param1) {
			}
		};
		
		_CommunityFiles_upload_progress_listener = new OnProgressListener<UploadTask.TaskSnapshot>() {
			@Override
			public void onProgress(UploadTask.TaskSnapshot _param1) {
			}
		};
		
		_CommunityFiles_download_progress_listener = new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
			@Override
			public void onProgress(FileDownloadTask.TaskSnapshot _param1) {
			}
		};
		
		_CommunityFiles_upload_success_listener = new OnCompleteListener<Uri>() {
			@Override
			public void onComplete(Task<Uri> task) {
				// A failed upload also ends here: close the progress dialog and say why
				if (!task.isSuccessful()) {
					_Prog_Dialogue_show(false, "", "");
					SketchwareUtil.showMessage(getApplicationContext(), task.getException().getMessage());
					return;
				}
				final String downloadUrl = task.getResult().toString();
				cal = Calendar.getInstance();
				map = new HashMap<>();
				Push_key = CommunityChat.push().getKey();
				map.put("Username", Username);
				map.put("ProfilePic", ProfilePic);
				map.put("Time", String.valueOf(cal.getTimeInMillis()));
				map.put("File", downloadUrl);
				map.put("FileName", FileName);
				// The key is spelled "Extention", and getView reads it back under that same
				// spelling.
				map.put("Extention", Extension);
				map.put("Reply", Reply_Mode);
				map.put("UID", data.getString("UID", ""));
				map.put("MessageType", "AllFile");
				map.put("Pushkey", Push_key);
				CommunityChat.child(Push_key).updateChildren(map);
				map.clear();
				_Prog_Dialogue_show(false, "", "");
				Bottomother.setVisibility(View.GONE);
				openothertabbtn.setRotation(0);
			}
		};
		
		// Shared by both download buttons in the rows: it confirms the save and closes the dialog
		// they opened.
		_CommunityFiles_download_success_listener = new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
			@Override
			public void onSuccess(FileDownloadTask.TaskSnapshot _param1) {
				SketchwareUtil.showMessage(getApplicationContext(), "Fichier téléchargé ");
				_Prog_Dialogue_show(false, "", "");
			}
		};
		
		_CommunityFiles_delete_success_listener = new OnSuccessListener() {
			@Override
			public void onSuccess(Object _param1) {
				
			}
		};
		
		// Attached to file uploads and downloads alike. It closes the progress dialog and shows
		// the exception message.
		_CommunityFiles_failure_listener = new OnFailureListener() {
			@Override
			public void onFailure(Exception _param1) {
				String _message = _param1.getMessage();
				_Prog_Dialogue_show(false, "", "");
				SketchwareUtil.showMessage(getApplicationContext(), _message);
			}
		};
	}
	
	private void initializeLogic() {
		_MainUi();
		_Gradient_Text_color(textview10, "#9c27b0", "#ad1457");
		_Gradient_Text_color(textview11, "#ad1457", "#e91e63");
		textview10.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/happyroxy.ttf"), 0);
		textview11.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/mainstay.ttf"), 0);
		// Creates the download folder under external storage if it is missing. DownPath keeps its
		// trailing slash.
		if (!FileUtil.isExistFile(FileUtil.getExternalStorageDir().concat("/Socially/"))) {
			FileUtil.makeDir(FileUtil.getExternalStorageDir().concat("/Socially/"));
		}
		DownPath = FileUtil.getExternalStorageDir().concat("/Socially/");
		// Rounded white background for the input field, with a radius of 12 px.
		messagetext.setBackground(new GradientDrawable(){public GradientDrawable getIns(int a, int b) {this.setCornerRadius(a); this.setColor(b); return this;}}.getIns(12, 0xFFFFFFFF));
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only the two child listeners are detached. Uploads, downloads and single-value reads
		// started earlier keep their callbacks.
		Users.removeEventListener(_Users_child_listener);
		CommunityChat.removeEventListener(_CommunityChat_child_listener);
	}
	
	@Override
	protected void onActivityResult(int _requestCode, int _resultCode, Intent _data) {
		super.onActivityResult(_requestCode, _resultCode, _data);
		
		switch (_requestCode) {
			case REQ_CD_IMAGEFP:
			if (_resultCode == Activity.RESULT_OK) {
				// With multiple selection every URI comes through ClipData, otherwise the single
				// URI comes through getData. A null result leaves the list empty, and get(num)
				// then throws IndexOutOfBoundsException.
				ArrayList<String> _filePath = new ArrayList<>();
				if (_data != null) {
					if (_data.getClipData() != null) {
						for (int _index = 0; _index < _data.getClipData().getItemCount(); _index++) {
							ClipData.Item _item = _data.getClipData().getItemAt(_index);
							_filePath.add(FileUtil.convertUriToFilePath(getApplicationContext(), _item.getUri()));
						}
					}
					else {
						_filePath.add(FileUtil.convertUriToFilePath(getApplicationContext(), _data.getData()));
					}
				}
				imgPath = _filePath.get((int)(num)).toString();
				// A fresh push key goes in front of the file name, so two pictures both called
				// "photo.jpg" become "K1-photo.jpg" and "K2-photo.jpg" and do not overwrite each
				// other in Storage.
				imgName = CommunityChat.push().getKey().concat("-").concat(Uri.parse(imgPath).getLastPathSegment());
				CommunityImages.child(imgName).putFile(Uri.fromFile(new java.io.File(imgPath))).addOnFailureListener(_CommunityImages_failure_listener).addOnProgressListener(_CommunityImages_upload_progress_listener).continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
					@Override
					public Task<Uri> then(Task<UploadTask.TaskSnapshot> task) throws Exception {
						return CommunityImages.child(imgName).getDownloadUrl();
					}}).addOnCompleteListener(_CommunityImages_upload_success_listener);
				// The dialog opens after the upload has started. The completion listener closes it
				// on success and on failure.
				_Prog_Dialogue_show(true, "", "Veuillez patienter...");
			}
			break;
			case REQ_CD_VIDEOFP:
			if (_resultCode == Activity.RESULT_OK) {
				ArrayList<String> _filePath = new ArrayList<>();
				if (_data != null) {
					if (_data.getClipData() != null) {
						for (int _index = 0; _index < _data.getClipData().getItemCount(); _index++) {
							ClipData.Item _item = _data.getClipData().getItemAt(_index);
							_filePath.add(FileUtil.convertUriToFilePath(getApplicationContext(), _item.getUri()));
						}
					}
					else {
						_filePath.add(FileUtil.convertUriToFilePath(getApplicationContext(), _data.getData()));
					}
				}
				// The preview must have a laid-out size for _save to work. It was INVISIBLE
				// before, not GONE, so its width and height are nonzero; a zero width would make
				// Bitmap.createBitmap throw IllegalArgumentException.
				lineartumbnail.setVisibility(View.VISIBLE);
				VidPath = _filePath.get((int)(num)).toString();
				VidName = CommunityChat.push().getKey().concat("-").concat(Uri.parse(VidPath).getLastPathSegment());
				// Takes a reduced thumbnail frame from the local path. A null result just leaves
				// the preview empty before it is captured.
				Bitmap videobitmap = ThumbnailUtils.createVideoThumbnail(_filePath.get((int)(num)), MediaStore.Images.Thumbnails.MINI_KIND);
				imageview4.setImageBitmap(videobitmap);
				// Render the thumbnail layout to a PNG and upload it before the video
				_save(lineartumbnail, "VidThumbnailChat");
				// Has to name the same file that _save writes, "VidThumbnailChat.png" under
				// Download in external storage, or the upload reads a different file. Every video
				// overwrites this one file.
				VidThumbPath = FileUtil.getExternalStorageDir().concat("/Download/VidThumbnailChat.png");
				ThumbnailVideoChat.child(VidName).putFile(Uri.fromFile(new java.io.File(VidThumbPath))).addOnFailureListener(_ThumbnailVideoChat_failure_listener).addOnProgressListener(_ThumbnailVideoChat_upload_progress_listener).continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
					@Override
					public Task<Uri> then(Task<UploadTask.TaskSnapshot> task) throws Exception {
						return ThumbnailVideoChat.child(VidName).getDownloadUrl();
					}}).addOnCompleteListener(_ThumbnailVideoChat_upload_success_listener);
				_Prog_Dialogue_show(true, "", "Veuillez patienter...");
			}
			break;
			case REQ_CD_ALLFP:
			if (_resultCode == Activity.RESULT_OK) {
				ArrayList<String> _filePath = new ArrayList<>();
				if (_data != null) {
					if (_data.getClipData() != null) {
						for (int _index = 0; _index < _data.getClipData().getItemCount(); _index++) {
							ClipData.Item _item = _data.getClipData().getItemAt(_index);
							_filePath.add(FileUtil.convertUriToFilePath(getApplicationContext(), _item.getUri()));
						}
					}
					else {
						_filePath.add(FileUtil.convertUriToFilePath(getApplicationContext(), _data.getData()));
					}
				}
				FilePath = _filePath.get((int)(num)).toString();
				FileName = Uri.parse(FilePath).getLastPathSegment();
				// Keeps the text after the last dot, so "report.v2.pdf" gives ".pdf" and then
				// "pdf". A name without a dot, such as "README", gives "".
				Extension = FileName.contains(".") ? FileName.substring(FileName.lastIndexOf(".")) : "";
				Extension = Extension.replace(".", "");
				// Kept in a local final rather than a field, so the continuation asks for the URL
				// of exactly this upload even if another pick happens first.
				final String _fileKey = CommunityChat.push().getKey().concat("-").concat(FileName);
				CommunityFiles.child(_fileKey).putFile(Uri.fromFile(new java.io.File(FilePath))).addOnFailureListener(_CommunityFiles_failure_listener).addOnProgressListener(_CommunityFiles_upload_progress_listener).continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
					@Override
					public Task<Uri> then(Task<UploadTask.TaskSnapshot> task) throws Exception {
						return CommunityFiles.child(_fileKey).getDownloadUrl();
					}}).addOnCompleteListener(_CommunityFiles_upload_success_listener);
				_Prog_Dialogue_show(true, "", "Veuillez patienter...");
			}
			break;
			case REQ_CD_CAM:
			if (_resultCode == Activity.RESULT_OK) {
				// The camera wrote into the file made by the Cambtn click. The result intent is
				// not read here, because EXTRA_OUTPUT was set.
				final String _filePath = _file_Cam.getAbsolutePath();
				imgPath = _filePath;
				imgName = CommunityChat.push().getKey().concat("-").concat(Uri.parse(_filePath).getLastPathSegment());
				CommunityImages.child(imgName).putFile(Uri.fromFile(new java.io.File(imgPath))).addOnFailureListener(_CommunityImages_failure_listener).addOnProgressListener(_CommunityImages_upload_progress_listener).continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
					@Override
					public Task<Uri> then(Task<UploadTask.TaskSnapshot> task) throws Exception {
						return CommunityImages.child(imgName).getDownloadUrl();
					}}).addOnCompleteListener(_CommunityImages_upload_success_listener);
				_Prog_Dialogue_show(true, "", "Veuillez patienter...");
			}
			break;
			default:
			break;
		}
	}
	
	/**
	 * The single place that keeps show_hide and the panel in step. Rotating the arrow by 180 marks
	 * the open state.
	 */
	public void _othertab(final boolean _visibility) {
		show_hide = _visibility;
		if (show_hide) {
			Bottomother.setVisibility(View.VISIBLE);
			openothertabbtn.setRotation(180);
		}
		else {
			Bottomother.setVisibility(View.GONE);
			openothertabbtn.setRotation(0);
		}
	}
	
	
	public void _MainUi() {
		SendBtn.setVisibility(View.VISIBLE);
		lineartumbnail.setVisibility(View.INVISIBLE);
		Bottomother.setVisibility(View.GONE);
		// Anchors the list content to the bottom, so a fresh adapter shows the newest messages.
		listviewchat.setStackFromBottom(true);
		Reply_Mode = "False";
	}
	
	
	/**
	 * One dialog is reused for every operation. Hiding does nothing when no dialog was ever
	 * created, and showing again only updates the message.
	 */
	public void _Prog_Dialogue_show(final boolean _vis, final String _title, final String _Message) {
		if (_vis == true) {
			if (prog == null) {
				prog = new ProgressDialog(this);
				prog.setMax(100);
				prog.setIndeterminate(true);
				prog.setCancelable(false);
				prog.setCanceledOnTouchOutside(false);
			}
			prog.setMessage(_Message);
			prog.show();
		}
		else {
			if (prog != null) {
				prog.dismiss();
			}
		}
	}
	
	
	public void _save(final View __view, final String __filename) {
		// The bitmap takes the view's current size, so a view with zero width or height makes
		// createBitmap throw.
		Bitmap __bitmap = Bitmap.createBitmap(__view.getWidth(), __view.getHeight(), Bitmap.Config.ARGB_8888);
		
		final Canvas __canvas = new Canvas(__bitmap);
		
		final Drawable bgDrawable = __view.getBackground();
		
		// The background is painted first, or white when there is none, so transparent areas of
		// the saved PNG are not left see-through.
		if (bgDrawable!=null) 
		bgDrawable.draw(__canvas);
		
		else 
		__canvas.drawColor(Color.WHITE);
		
		__view.draw(__canvas);
		
		Bitmap rBMP = __bitmap;
		File imageFile = new File(Environment.getExternalStorageDirectory() + "/Download/" + __filename + ".png");
		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(imageFile);
			// PNG is lossless, so the quality value 100 has no effect on the result.
			rBMP.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
			fileOutputStream.close();
			
		}
		catch (FileNotFoundException e) {
			// Errors are only shown as a toast. The video path uploads VidThumbPath whether or not
			// this write worked.
			showMessage("File not found: " + e.getMessage());
			
		}
		catch (IOException e) {
			showMessage("Error accessing file: " + e.getMessage());
			
		}
		
	}
	
	
	/**
	 * Resolves a stored file name inside DownPath and gives back null when it would land elsewhere
	 * or the path cannot be resolved. "a.pdf" becomes DownPath/a.pdf and passes, while "../a.pdf"
	 * resolves to the parent folder and fails. File joins the doubled slash into one.
	 */
	private File _downloadFile(final String _name) {
		try {
			final File _target = new File(DownPath.concat("/".concat(_name)));
			String _basePath = new File(DownPath).getCanonicalPath();
			// Adds the separator so that a folder such as "/Socially" does not count as a prefix
			// of "/SociallyOther/x".
			if (!_basePath.endsWith(File.separator)) {
				_basePath = _basePath.concat(File.separator);
			}
			if (_target.getCanonicalPath().startsWith(_basePath)) {
				return _target;
			}
		}
		catch (IOException e) {
		}
		return null;
	}
	
	
	/**
	 * Starts a shared-element transition. The target activity has to use the same transition name
	 * for the view to animate across.
	 */
	public void _TransitionManager(final View _view, final String _transitionName, final Intent _intent) {
		_view.setTransitionName(_transitionName);
		{
			startActivity(_intent, ActivityOptions.makeSceneTransitionAnimation(this, _view, _transitionName).toBundle());
		}
	}
	
	
	/**
	 * Chooses an icon from the extension string by exact, case-sensitive match, so "PDF" falls
	 * through to the default icon. png, jpeg and jpg share one icon, and so do avi, mp4 and mkv.
	 */
	public void _Filetype(final ImageView _comp, final String _type) {
		if (_type.equals("png")) {
			_comp.setImageResource(R.drawable.addico_2);
		}
		else {
			if (_type.equals("jpeg")) {
				_comp.setImageResource(R.drawable.addico_2);
			}
			else {
				if (_type.equals("jpg")) {
					_comp.setImageResource(R.drawable.addico_2);
				}
				else {
					if (_type.equals("avi")) {
						_comp.setImageResource(R.drawable.error_outline_8);
					}
					else {
						if (_type.equals("mp4")) {
							_comp.setImageResource(R.drawable.error_outline_8);
						}
						else {
							if (_type.equals("mkv")) {
								_comp.setImageResource(R.drawable.error_outline_8);
							}
							else {
								if (_type.equals("html")) {
									_comp.setImageResource(R.drawable.error_outline_6);
								}
								else {
									if (_type.equals("txt")) {
										_comp.setImageResource(R.drawable.error_outline_5);
									}
									else {
										if (_type.equals("xml")) {
											_comp.setImageResource(R.drawable.error_outline_4);
										}
										else {
											if (_type.equals("zip")) {
												_comp.setImageResource(R.drawable.error_outline_3);
											}
											else {
												if (_type.equals("doc")) {
													_comp.setImageResource(R.drawable.error_outline_5);
												}
												else {
													if (_type.equals("pdf")) {
														_comp.setImageResource(R.drawable.error_outline_7);
													}
													else {
														if (_type.equals("apk")) {
															_comp.setImageResource(R.drawable.error_outline_2);
														}
														else {
															_comp.setImageResource(R.drawable.error_outline_1);
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	
	/**
	 * Marquee scrolling only runs on a single-line view that is selected, which is why
	 * setSelected(true) follows.
	 */
	public void _MarqueTextView(final TextView _textview, final String _text) {
		_textview.setText(_text);
		_textview.setSingleLine(true);
		_textview.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		_textview.setSelected(true);
	}
	
	
	public void _Gradient_Text_color(final TextView _t, final String _s, final String _s2) {
		_t.setText(_t.getText().toString());
		float width = _t.getPaint().measureText(_t.getText().toString());
		// The gradient runs from the origin to (text width, text size), a diagonal across the
		// current text. It is measured once, so text set later is not measured again.
		Shader textShader = new LinearGradient(0, 0, width, _t.getTextSize(),
				new int[]{
					Color.parseColor(_s),
					Color.parseColor(_s2),
				},null, Shader.TileMode.CLAMP);
		_t.getPaint().setShader(textShader);
	}
	

	
	@Deprecated
	public void showMessage(String _s) {
		Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
	}
	
	@Deprecated
	public int getLocationX(View _v) {
		int _location[] = new int[2];
		_v.getLocationInWindow(_location);
		return _location[0];
	}
	
	@Deprecated
	public int getLocationY(View _v) {
		int _location[] = new int[2];
		_v.getLocationInWindow(_location);
		return _location[1];
	}
	
	@Deprecated
	public int getRandom(int _min, int _max) {
		Random random = new Random();
		return random.nextInt(_max - _min + 1) + _min;
	}
	
	@Deprecated
	public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		ArrayList<Double> _result = new ArrayList<Double>();
		SparseBooleanArray _arr = _list.getCheckedItemPositions();
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			if (_arr.valueAt(_iIdx))
			_result.add((double)_arr.keyAt(_iIdx));
		}
		return _result;
	}
	
	@Deprecated
	public float getDip(int _input) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, getResources().getDisplayMetrics());
	}
	
	@Deprecated
	public int getDisplayWidthPixels() {
		return getResources().getDisplayMetrics().widthPixels;
	}
	
	@Deprecated
	public int getDisplayHeightPixels() {
		return getResources().getDisplayMetrics().heightPixels;
	}
	

	
	/**
	 * Binds each message map to one recycled com_chat row, which holds text, media and file
	 * layouts in both own and other styles.
	 */
	public class ListviewchatAdapter extends BaseAdapter {
		
		ArrayList<HashMap<String, Object>> _data;
		
		public ListviewchatAdapter(ArrayList<HashMap<String, Object>> _arr) {
			_data = _arr;
		}
		
		@Override
		public int getCount() {
			// The row count comes from the list handed in, which is the same list as ChatMap at
			// the time the adapter is built.
			return _data.size();
		}
		
		@Override
		public HashMap<String, Object> getItem(int _index) {
			return _data.get(_index);
		}
		
		@Override
		public long getItemId(int _index) {
			return _index;
		}
		
		@Override
		public View getView(final int _position, View _v, ViewGroup _container) {
			LayoutInflater _inflater = (LayoutInflater)getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View _view = _v;
			if (_view == null) {
				// Inflates only when there is no recycled row. With a null parent, the root layout
				// parameters from the XML are not applied.
				_view = _inflater.inflate(R.layout.com_chat, null);
			}
			
			final LinearLayout chatbase = (LinearLayout) _view.findViewById(R.id.chatbase);
			final LinearLayout chattextbase = (LinearLayout) _view.findViewById(R.id.chattextbase);
			final LinearLayout ImageAndVideoBase = (LinearLayout) _view.findViewById(R.id.ImageAndVideoBase);
			final LinearLayout AllFilesBase = (LinearLayout) _view.findViewById(R.id.AllFilesBase);
			final LinearLayout otherusermsgbase = (LinearLayout) _view.findViewById(R.id.otherUsermsgBase);
			final LinearLayout ownmsgbase = (LinearLayout) _view.findViewById(R.id.OwnMsgBase);
			final CircleImageView otherprofpictext = (CircleImageView) _view.findViewById(R.id.otherprofpictext);
			final LinearLayout linear3 = (LinearLayout) _view.findViewById(R.id.linear3);
			final LinearLayout linear5 = (LinearLayout) _view.findViewById(R.id.linear5);
			final LinearLayout linear4 = (LinearLayout) _view.findViewById(R.id.linear4);
			final TextView otherusernametxtuser = (TextView) _view.findViewById(R.id.otherusernametxtuser);
			final TextView othermsgtextuser = (TextView) _view.findViewById(R.id.othermsgtextuser);
			final LinearLayout linear15 = (LinearLayout) _view.findViewById(R.id.linear15);
			final CircleImageView ownprofpictext = (CircleImageView) _view.findViewById(R.id.ownprofpictext);
			final LinearLayout linear16 = (LinearLayout) _view.findViewById(R.id.linear16);
			final LinearLayout linear17 = (LinearLayout) _view.findViewById(R.id.linear17);
			final TextView owntextusername = (TextView) _view.findViewById(R.id.owntextusername);
			final TextView owntextmsg = (TextView) _view.findViewById(R.id.owntextmsg);
			final LinearLayout otheruserimgbase = (LinearLayout) _view.findViewById(R.id.OtheruserImgBase);
			final LinearLayout ownuserimgbase = (LinearLayout) _view.findViewById(R.id.ownuserimgBase);
			final LinearLayout otheruser = (LinearLayout) _view.findViewById(R.id.otherUser);
			final CardView cardviewother = (CardView) _view.findViewById(R.id.cardviewother);
			final CircleImageView othruserprofpicimage = (CircleImageView) _view.findViewById(R.id.othruserprofpicimage);
			final LinearLayout linear20 = (LinearLayout) _view.findViewById(R.id.linear20);
			final TextView othetusernameimg = (TextView) _view.findViewById(R.id.othetusernameimg);
			final ImageView OtherImg = (ImageView) _view.findViewById(R.id.OtherImg);
			final LinearLayout linear24 = (LinearLayout) _view.findViewById(R.id.linear24);
			final CardView cardviewown = (CardView) _view.findViewById(R.id.cardviewown);
			final LinearLayout linear25 = (LinearLayout) _view.findViewById(R.id.linear25);
			final CircleImageView ownprofpicimg = (CircleImageView) _view.findViewById(R.id.ownprofpicimg);
			final TextView ownusernameimg = (TextView) _view.findViewById(R.id.ownusernameimg);
			final ImageView ownimg = (ImageView) _view.findViewById(R.id.ownimg);
			final LinearLayout otherfilebase = (LinearLayout) _view.findViewById(R.id.otherfileBase);
			final LinearLayout ownfilebase = (LinearLayout) _view.findViewById(R.id.ownFilebase);
			final LinearLayout linear27 = (LinearLayout) _view.findViewById(R.id.linear27);
			final LinearLayout linear_file = (LinearLayout) _view.findViewById(R.id.linear_file);
			final CircleImageView otherfileprofilpic = (CircleImageView) _view.findViewById(R.id.otherfileprofilpic);
			final LinearLayout linear28 = (LinearLayout) _view.findViewById(R.id.linear28);
			final TextView otherfileusername = (TextView) _view.findViewById(R.id.otherfileusername);
			final ImageView downloadbtnother = (ImageView) _view.findViewById(R.id.downloadbtnother);
			final ImageView otherfileimg = (ImageView) _view.findViewById(R.id.otherfileimg);
			final TextView otherfilenametext = (TextView) _view.findViewById(R.id.otherFilenametext);
			final LinearLayout linear30 = (LinearLayout) _view.findViewById(R.id.linear30);
			final LinearLayout linear31 = (LinearLayout) _view.findViewById(R.id.linear31);
			final LinearLayout linear32 = (LinearLayout) _view.findViewById(R.id.linear32);
			final CircleImageView ownfileprofpic = (CircleImageView) _view.findViewById(R.id.ownfileprofpic);
			final TextView ownfileusername = (TextView) _view.findViewById(R.id.ownfileusername);
			final ImageView downloadbtnown = (ImageView) _view.findViewById(R.id.downloadbtnown);
			final ImageView ownfileimg = (ImageView) _view.findViewById(R.id.ownfileimg);
			final TextView ownfilenametxt = (TextView) _view.findViewById(R.id.ownfilenametxt);
			
			// Row bubbles are rebuilt on every bind: other users' rows get a green fill, your own
			// rows a light blue one, each with a radius of 15 px.
			otherusermsgbase.setBackground(new GradientDrawable(){public GradientDrawable getIns(int a, int b) {this.setCornerRadius(a); this.setColor(b); return this;}}.getIns(15, 0xFFC5E1A5));
			otheruserimgbase.setBackground(new GradientDrawable(){public GradientDrawable getIns(int a, int b) {this.setCornerRadius(a); this.setColor(b); return this;}}.getIns(15, 0xFFC5E1A5));
			otherfilebase.setBackground(new GradientDrawable(){public GradientDrawable getIns(int a, int b) {this.setCornerRadius(a); this.setColor(b); return this;}}.getIns(15, 0xFFC5E1A5));
			ownmsgbase.setBackground(new GradientDrawable(){public GradientDrawable getIns(int a, int b) {this.setCornerRadius(a); this.setColor(b); return this;}}.getIns(15, 0xFFB3E5FC));
			ownuserimgbase.setBackground(new GradientDrawable(){public GradientDrawable getIns(int a, int b) {this.setCornerRadius(a); this.setColor(b); return this;}}.getIns(15, 0xFFB3E5FC));
			ownfilebase.setBackground(new GradientDrawable(){public GradientDrawable getIns(int a, int b) {this.setCornerRadius(a); this.setColor(b); return this;}}.getIns(15, 0xFFB3E5FC));
			// These MessageType strings must match those written on send: "TextMessage" in the
			// text send, "ImageFile" for pictures, camera shots and videos, and "AllFile" for
			// other files. A row with any other type is left with whatever visibility the recycled
			// view had.
			if (ChatMap.get(_position).get("MessageType").toString().equals("TextMessage")) {
				chattextbase.setVisibility(View.VISIBLE);
				ImageAndVideoBase.setVisibility(View.GONE);
				AllFilesBase.setVisibility(View.GONE);
				if (data.getString("UID", "").equals(ChatMap.get(_position).get("UID").toString())) {
					ownmsgbase.setVisibility(View.VISIBLE);
					otherusermsgbase.setVisibility(View.GONE);
					// Glide loads the avatar into the row and takes care of caching and of
					// replacing the earlier request on a recycled view.
					Glide.with(getApplicationContext()).load(Uri.parse(ChatMap.get(_position).get("ProfilePic").toString())).into(ownprofpictext);
					owntextusername.setText(ChatMap.get(_position).get("Username").toString());
					owntextmsg.setText(ChatMap.get(_position).get("Message").toString());
				}
				else {
					otherusermsgbase.setVisibility(View.VISIBLE);
					ownmsgbase.setVisibility(View.GONE);
					Glide.with(getApplicationContext()).load(Uri.parse(ChatMap.get(_position).get("ProfilePic").toString())).into(otherprofpictext);
					otherusernametxtuser.setText(ChatMap.get(_position).get("Username").toString());
					othermsgtextuser.setText(ChatMap.get(_position).get("Message").toString());
				}
			}
			else {
				if (ChatMap.get(_position).get("MessageType").toString().equals("ImageFile")) {
					ImageAndVideoBase.setVisibility(View.VISIBLE);
					chattextbase.setVisibility(View.GONE);
					AllFilesBase.setVisibility(View.GONE);
					if (data.getString("UID", "").equals(ChatMap.get(_position).get("UID").toString())) {
						ownuserimgbase.setVisibility(View.VISIBLE);
						otheruserimgbase.setVisibility(View.GONE);
						Glide.with(getApplicationContext()).load(Uri.parse(ChatMap.get(_position).get("ProfilePic").toString())).into(ownprofpicimg);
						ownusernameimg.setText(ChatMap.get(_position).get("Username").toString());
						// For a video record, "Image" holds the uploaded thumbnail, so the row
						// shows that still frame.
						Glide.with(getApplicationContext()).load(Uri.parse(ChatMap.get(_position).get("Image").toString())).into(ownimg);
					}
					else {
						ownuserimgbase.setVisibility(View.GONE);
						otheruserimgbase.setVisibility(View.VISIBLE);
						Glide.with(getApplicationContext()).load(Uri.parse(ChatMap.get(_position).get("ProfilePic").toString())).into(othruserprofpicimage);
						othetusernameimg.setText(ChatMap.get(_position).get("Username").toString());
						Glide.with(getApplicationContext()).load(Uri.parse(ChatMap.get(_position).get("Image").toString())).into(OtherImg);
					}
				}
				else {
					if (ChatMap.get(_position).get("MessageType").toString().equals("AllFile")) {
						AllFilesBase.setVisibility(View.VISIBLE);
						ImageAndVideoBase.setVisibility(View.GONE);
						chattextbase.setVisibility(View.GONE);
						if (data.getString("UID", "").equals(ChatMap.get(_position).get("UID").toString())) {
							ownfilebase.setVisibility(View.VISIBLE);
							otherfilebase.setVisibility(View.GONE);
							Glide.with(getApplicationContext()).load(Uri.parse(ChatMap.get(_position).get("ProfilePic").toString())).into(ownfileprofpic);
							ownfileusername.setText(ChatMap.get(_position).get("Username").toString());
							_MarqueTextView(ownfilenametxt, ChatMap.get(_position).get("FileName").toString());
							// The icon is looked up from the extension that was stored when the
							// file was sent.
							_Filetype(ownfileimg, ChatMap.get(_position).get("Extention").toString());
						}
						else {
							ownfilebase.setVisibility(View.GONE);
							otherfilebase.setVisibility(View.VISIBLE);
							Glide.with(getApplicationContext()).load(Uri.parse(ChatMap.get(_position).get("ProfilePic").toString())).into(otherfileprofilpic);
							otherfileusername.setText(ChatMap.get(_position).get("Username").toString());
							_MarqueTextView(otherfilenametext, ChatMap.get(_position).get("FileName").toString());
							_Filetype(otherfileimg, ChatMap.get(_position).get("Extention").toString());
						}
					}
				}
			}
			final CircleImageView othruserprofpicimage_ = othruserprofpicimage;
			// Video and picture rows share one layout, so the tap looks for a "Video" key to
			// choose between the video viewer and the image viewer.
			OtherImg.setOnClickListener (new View.OnClickListener () {
				@Override
				public void onClick(View v) {
					if (ChatMap.get(_position).containsKey("Video")) {
						intent.setClass(getApplicationContext(), VidviewActivity.class);
						// commit writes synchronously, so all four values are stored before the
						// viewer starts and reads them. Each value is committed on its own.
						HomeTp.edit().putString("SUrl", ChatMap.get(_position).get("Video").toString()).commit();
						HomeTp.edit().putString("SImage", ChatMap.get(_position).get("ProfilePic").toString()).commit();
						HomeTp.edit().putString("SName", ChatMap.get(_position).get("Username").toString()).commit();
						HomeTp.edit().putString("STime", ChatMap.get(_position).get("Time").toString()).commit();
						// The other user's avatar is the shared element, using the name "image".
						_TransitionManager(othruserprofpicimage_, "image", intent);
					}
					else {
						intent.setClass(getApplicationContext(), ImgviewActivity.class);
						HomeTp.edit().putString("SUrl", ChatMap.get(_position).get("Image").toString()).commit();
						HomeTp.edit().putString("SImage", ChatMap.get(_position).get("ProfilePic").toString()).commit();
						HomeTp.edit().putString("SName", ChatMap.get(_position).get("Username").toString()).commit();
						HomeTp.edit().putString("STime", ChatMap.get(_position).get("Time").toString()).commit();
						_TransitionManager(othruserprofpicimage_, "image", intent);
					}
				}
			});
			
			final CircleImageView ownprofpicimg_ = ownprofpicimg;
			ownimg.setOnClickListener (new View.OnClickListener () {
				@Override
				public void onClick(View v) {
					if (ChatMap.get(_position).containsKey("Video")) {
						intent.setClass(getApplicationContext(), VidviewActivity.class);
						HomeTp.edit().putString("SUrl", ChatMap.get(_position).get("Video").toString()).commit();
						HomeTp.edit().putString("SImage", ChatMap.get(_position).get("ProfilePic").toString()).commit();
						HomeTp.edit().putString("SName", ChatMap.get(_position).get("Username").toString()).commit();
						HomeTp.edit().putString("STime", ChatMap.get(_position).get("Time").toString()).commit();
						_TransitionManager(ownprofpicimg_, "image", intent);
					}
					else {
						intent.setClass(getApplicationContext(), ImgviewActivity.class);
						HomeTp.edit().putString("SUrl", ChatMap.get(_position).get("Image").toString()).commit();
						HomeTp.edit().putString("SImage", ChatMap.get(_position).get("ProfilePic").toString()).commit();
						HomeTp.edit().putString("SName", ChatMap.get(_position).get("Username").toString()).commit();
						HomeTp.edit().putString("STime", ChatMap.get(_position).get("Time").toString()).commit();
						_TransitionManager(ownprofpicimg_, "image", intent);
					}
				}
			});
			
			downloadbtnother.setOnClickListener(new View.OnClickListener (){
				@Override
				public void onClick(View _view) {
					// Only a record with a "File" key gets a target. The name is passed through
					// _downloadFile, and a null result shows the link error instead.
					final File _target = ChatMap.get(_position).containsKey("File") ? _downloadFile(ChatMap.get(_position).get("FileName").toString()) : null;
					if (_target != null) {
						// getReferenceFromUrl turns the stored download URL back into a storage
						// reference, and the file is written to the resolved target.
						_firebase_storage.getReferenceFromUrl(ChatMap.get(_position).get("File").toString()).getFile(_target).addOnSuccessListener(_CommunityFiles_download_success_listener).addOnFailureListener(_CommunityFiles_failure_listener).addOnProgressListener(_CommunityFiles_download_progress_listener);
						// Opened after the download starts. The shared success or failure listener
						// closes it.
						_Prog_Dialogue_show(true, "", "Téléchargement...");
					}
					else {
						SketchwareUtil.showMessage(getApplicationContext(), "Download Link Error!!");
					}
				}
			});
			
			downloadbtnown.setOnClickListener(new View.OnClickListener (){
				@Override
				public void onClick(View _view) {
					final File _target = ChatMap.get(_position).containsKey("File") ? _downloadFile(ChatMap.get(_position).get("FileName").toString()) : null;
					if (_target != null) {
						_firebase_storage.getReferenceFromUrl(ChatMap.get(_position).get("File").toString()).getFile(_target).addOnSuccessListener(_CommunityFiles_download_success_listener).addOnFailureListener(_CommunityFiles_failure_listener).addOnProgressListener(_CommunityFiles_download_progress_listener);
						_Prog_Dialogue_show(true, "", "Téléchargement...");
					}
					else {
						SketchwareUtil.showMessage(getApplicationContext(), "Download Link Error!!");
					}
				}
			});
			
			// The same recycled view is returned, with visibilities and click handlers set fresh
			// for this position.
			return _view;
		}
	}
}
