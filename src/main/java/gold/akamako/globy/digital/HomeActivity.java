/*
 * Runs the home screen: a feed of posts, a horizontal strip of 24-hour stories and a user list,
 * each loaded from a Firebase Realtime Database node, plus story posting, post likes and deletes,
 * and links to the other screens. onCreate binds views and builds every listener through
 * initialize, then runs initializeLogic once the runtime permissions are settled. initializeLogic
 * first renders the Gson copies kept in the "data" preferences; live listeners and single reads
 * then replace them, and each refresh rereads the whole node, rebuilds the adapter and writes a
 * new copy back. The adapters read the shared postmap, storymap and usersmap fields by position,
 * so a field and its adapter must be replaced together. A story upload goes from onActivityResult
 * through Firebase Storage to _Story_upload_success_listener, which writes the story, a self-post
 * copy and a notification.
 */
package gold.akamako.globy.digital;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen state lives in fields shared by the listeners, dialogs and inner adapters below. Firebase
 * and view callbacks arrive on the main thread. The _timer tasks run on the timer's own thread,
 * which is why they hop back with runOnUiThread before they touch a view.
 */
public class HomeActivity extends AppCompatActivity {
	
	/**
	 * Request code for the image picker started from the story dialog; onActivityResult switches
	 * on it to read the chosen images.
	 */
	public final int REQ_CD_STORYFP = 101;
	public final int REQ_CD_CAM = 102;
	
	/**
	 * One Timer serves every delayed dialog close in this screen. onDestroy cancels it, and a
	 * cancelled java.util.Timer throws IllegalStateException on any later schedule call, so
	 * nothing may schedule on it after destruction.
	 */
	private Timer _timer = new Timer();
	
	private LinearLayout Base;
	private FloatingActionButton _fab;
	private LinearLayout linear30;
	private TextView textview21;
	private LinearLayout linear_horizontal2;
	private WebView webview1;
	private TextView textviewdesc;
	private TextView textviewvid;
	private LinearLayout linear31;
	private LinearLayout linear53;
	private TextView textview12;
	private LinearLayout linear29;
	private LinearLayout linear55;
	private TextView textviewuser;
	private LinearLayout linear56;
	private LinearLayout linear50;
	private LinearLayout linear51;
	private LinearLayout linear52;
	private LinearLayout linear54;
	private LinearLayout StoryBase;
	private ListView listview2;
	private LinearLayout NavigationBar;
	private LinearLayout linearhscor;
	private LinearLayout linearpostbase;
	private ListView listview3;
	private TextView phoneinfo;
	private TextView textview69;
	private ListView listviewPost;
	private RelativeLayout linear12;
	private HorizontalScrollView hscroll1;
	private LinearLayout StoryAddBase;
	private RecyclerView recyclerview1;
	private LinearLayout StoryAddImageHolder;
	private CardView cardviewStoryAdd;
	private LinearLayout StoryAddTextLiner;
	private ImageView StoryAddImg;
	private TextView StoryAddText;
	private LinearLayout Homebtn;
	private ImageView homeico;
	private ImageView userico;
	private ImageView notifico;
	private ImageView settingico;
	private TextView textview13;
	private TextView textview14;
	private TextView textview10;
	private TextView textview20;
	private TextView textview18;
	private TextView textview17;
	private TextView textview22;
	private TextView textview15;
	private TextView textview16;
	private TextView textview19;
	private TextView textview11;
	private ImageView imageview49;
	private LinearLayout Usersbtn;
	private LinearLayout Notificationbtn;
	private LinearLayout Settingbtn;
	private ImageView imageview52;
	private ImageView imageview53;
	private ImageView imageview51;
	private LinearLayout basefront;
	private LinearLayout ViewHolderStory;
	private TextView ville;
	private ScrollView vscrollmain;
	
	private AlertDialog.Builder d;
	private AlertDialog.Builder DS;
	/**
	 * Hand-off store for a post opened in ImgviewActivity or VidviewActivity: a post click writes
	 * SUrl, SImage, SName, STime and SVerify here just before it starts the viewer.
	 */
	private SharedPreferences HomeTp;
	/**
	 * Builder shared by the story-type dialog and the update dialog; each use sets title and
	 * buttons again on this same builder before create().
	 */
	private AlertDialog.Builder Ud;
	/**
	 * Main local store. It holds the signed-in UID under "UID", the user's profile fields, the
	 * last city and coordinates, and Gson copies of the post, story, user and video lists under
	 * "Post", "Vibes", "users" and "tv".
	 */
	private SharedPreferences data;
	/**
	 * Both fields hold the same system LocationManager; keeping two lets the network listener and
	 * the GPS listener each be removed on its own.
	 */
	private LocationManager mob;
	private LocationManager gps;
	private AlertDialog.Builder di;
	/**
	 * Clients for the two startup HTTP requests: videos fills the "tv" cache, and pic adds a
	 * picture URL to each entry already in that cache.
	 */
	private RequestNetwork videos;
	private RequestNetwork pic;
	private RequestNetwork.RequestListener _videos_request_listener;
	private RequestNetwork.RequestListener _pic_request_listener;
	/**
	 * Notification sound player; the Users listener releases the old one before creating the next,
	 * so at most one native player is held.
	 */
	private MediaPlayer mp;
	private SoundPool g;
	/**
	 * Created lazily by _Prog_Dialogue_show and reused for the story upload, the APK download and
	 * post removal.
	 */
	private ProgressDialog prog;
	/**
	 * Latest delayed close task; a new schedule only replaces this reference, and any earlier task
	 * still runs when its delay ends.
	 */
	private TimerTask closeTask;
	private TimerTask o;
	/**
	 * json, json2 and jsonarray form the cursor used by _create, _setUp, _get and _set: the whole
	 * answer, its named array, then the current element.
	 */
	private JSONObject json;
	private JSONObject json2;
	private JSONArray jsonarray;
	private FirebaseDatabase _firebase = FirebaseDatabase.getInstance();
	private FirebaseStorage _firebase_storage = FirebaseStorage.getInstance();
	
	private double num = 0;
	/**
	 * Like scratch state (map_like, num_like, likes, n_ls_like, put_like and the lists lm_like and
	 * ls_like) is shared by every post row, so each Like read callback resets it before counting.
	 */
	private HashMap<String, Object> map_like = new HashMap<>();
	private double num_like = 0;
	private double likes = 0;
	private double n_ls_like = 0;
	private HashMap<String, Object> put_like = new HashMap<>();
	private HashMap<String, Object> map = new HashMap<>();
	private String Url = "";
	/**
	 * Profile of the signed-in user as last seen by the Users listener; the story upload copies
	 * Username, ProfilePic and Verify into every story and notification it writes.
	 */
	private String Username = "";
	private String Verify = "";
	private String ProfilePic = "";
	private String Bio = "";
	/**
	 * Scratch values for _Time: postTime is the post's Time in ms and difference the ms elapsed
	 * since then.
	 */
	private double postTime = 0;
	private double difference = 0;
	private double value = 0;
	/**
	 * Local path of the chosen story image and its last path segment; the segment becomes the
	 * Storage object name under Story.
	 */
	private String Spath = "";
	private String Sname = "";
	/**
	 * Key made by StoryDB.push() for one story upload; it names the SelfPost and Notification
	 * children of that story.
	 */
	private String Push_key = "";
	private double stime = 0;
	private double ssize = 0;
	private double posttimeStory = 0;
	private double differencestory = 0;
	private String boolean_value = "";
	private double snum = 0;
	private String package_name = "";
	/**
	 * App version compared numerically with the Version of each Update entry; onCreate sets it.
	 */
	private String your_version = "";
	private String Version = "";
	private String Log = "";
	private String ApkLink = "";
	private String strCity = "";
	private String Ville = "";
	private HashMap<String, Object> pam = new HashMap<>();
	private String lat = "";
	private String lng = "";
	/**
	 * Last GPS fix, written as lat and lng into each new story; initializeLogic resets both to
	 * zero, and they stay zero until the GPS listener fires.
	 */
	private double latg = 0;
	private double lngg = 0;
	private double tim = 0;
	private String user_id = "";
	private String chat_user = "";
	private double userIndex = 0;
	private HashMap<String, Object> chatuser_map = new HashMap<>();
	private String sender_id = "";
	private double nl = 0;
	private double videoIndex = 0;
	private HashMap<String, Object> videoEntry = new HashMap<>();
	private double pictureIndex = 0;
	private double videoCount = 0;
	
	/**
	 * Backing list for listviewPost: ListviewPostAdapter rows read this field by position, so it
	 * is replaced before every new adapter is set.
	 */
	private ArrayList<HashMap<String, Object>> postmap = new ArrayList<>();
	private ArrayList<HashMap<String, Object>> lm_like = new ArrayList<>();
	private ArrayList<String> ls_like = new ArrayList<>();
	private ArrayList<HashMap<String, Object>> commentmap = new ArrayList<>();
	private ArrayList<HashMap<String, Object>> commentcount = new ArrayList<>();
	private ArrayList<HashMap<String, Object>> listmap = new ArrayList<>();
	/**
	 * Backing list for the story strip; Recyclerview1Adapter and _TimeStory both read it by
	 * position.
	 */
	private ArrayList<HashMap<String, Object>> storymap = new ArrayList<>();
	private ArrayList<String> StrKey = new ArrayList<>();
	private ArrayList<HashMap<String, Object>> post_map = new ArrayList<>();
	/**
	 * Backing list for listview2, read directly by Listview2Adapter rows.
	 */
	private ArrayList<HashMap<String, Object>> usersmap = new ArrayList<>();
	/**
	 * Chat summaries and known users read by Listview3Adapter; each chat row looks up its chat_id
	 * among the UID values of user_list.
	 */
	private ArrayList<HashMap<String, Object>> all_chats = new ArrayList<>();
	private ArrayList<HashMap<String, Object>> user_list = new ArrayList<>();
	/**
	 * Grows by one each time a Listview3Adapter row is bound for an own message whose seen time is
	 * not after its send time; its size is stored under "notseen".
	 */
	private ArrayList<String> Notseen = new ArrayList<>();
	private ArrayList<String> uid_list = new ArrayList<>();
	/**
	 * videoEntries, vid and desc are filled from the videos answer; cachedVideos is the "tv" copy
	 * that the pic answer reads and extends.
	 */
	private ArrayList<HashMap<String, Object>> videoEntries = new ArrayList<>();
	private ArrayList<String> vid = new ArrayList<>();
	private ArrayList<String> desc = new ArrayList<>();
	private ArrayList<HashMap<String, Object>> cachedVideos = new ArrayList<>();
	
	/**
	 * Reused for several screens: each click only calls setClass on this same object, so extras
	 * put for one target stay on it for later targets.
	 */
	private Intent intent = new Intent();
	private DatabaseReference Like = _firebase.getReference("Like");
	private ChildEventListener _Like_child_listener;
	private DatabaseReference Users = _firebase.getReference("Users");
	private ChildEventListener _Users_child_listener;
	private DatabaseReference Post = _firebase.getReference("Post");
	private ChildEventListener _Post_child_listener;
	private Calendar cal = Calendar.getInstance();
	private DatabaseReference SelfPost = _firebase.getReference("SelfPost");
	private ChildEventListener _SelfPost_child_listener;
	private StorageReference PostImage = _firebase_storage.getReference("PostImage");
	private OnCompleteListener<Uri> _PostImage_upload_success_listener;
	private OnSuccessListener<FileDownloadTask.TaskSnapshot> _PostImage_download_success_listener;
	private OnSuccessListener _PostImage_delete_success_listener;
	private OnProgressListener _PostImage_upload_progress_listener;
	private OnProgressListener _PostImage_download_progress_listener;
	private OnFailureListener _PostImage_failure_listener;
	private StorageReference PostVideo = _firebase_storage.getReference("PostVideo");
	private OnCompleteListener<Uri> _PostVideo_upload_success_listener;
	private OnSuccessListener<FileDownloadTask.TaskSnapshot> _PostVideo_download_success_listener;
	private OnSuccessListener _PostVideo_delete_success_listener;
	private OnProgressListener _PostVideo_upload_progress_listener;
	private OnProgressListener _PostVideo_download_progress_listener;
	private OnFailureListener _PostVideo_failure_listener;
	private StorageReference VideoThumb = _firebase_storage.getReference("VideoThumb");
	private OnCompleteListener<Uri> _VideoThumb_upload_success_listener;
	private OnSuccessListener<FileDownloadTask.TaskSnapshot> _VideoThumb_download_success_listener;
	private OnSuccessListener _VideoThumb_delete_success_listener;
	private OnProgressListener _VideoThumb_upload_progress_listener;
	private OnProgressListener _VideoThumb_download_progress_listener;
	private OnFailureListener _VideoThumb_failure_listener;
	private DatabaseReference Notif = _firebase.getReference("Notification");
	private ChildEventListener _Notif_child_listener;
	private Intent StoryFp = new Intent(Intent.ACTION_GET_CONTENT);
	private StorageReference Story = _firebase_storage.getReference("Story");
	private OnCompleteListener<Uri> _Story_upload_success_listener;
	private OnSuccessListener<FileDownloadTask.TaskSnapshot> _Story_download_success_listener;
	private OnSuccessListener _Story_delete_success_listener;
	private OnProgressListener _Story_upload_progress_listener;
	private OnProgressListener _Story_download_progress_listener;
	private OnFailureListener _Story_failure_listener;
	private DatabaseReference StoryDB = _firebase.getReference("Story");
	private ChildEventListener _StoryDB_child_listener;
	private Calendar excal = Calendar.getInstance();
	/**
	 * Captured when the activity object is built, so the story expiry check compares against that
	 * moment, not the moment the StoryDB read returns.
	 */
	private Calendar CheckTime = Calendar.getInstance();
	private DatabaseReference Update = _firebase.getReference("Update");
	private ChildEventListener _Update_child_listener;
	private StorageReference AppData = _firebase_storage.getReference("AppData");
	private OnCompleteListener<Uri> _AppData_upload_success_listener;
	private OnSuccessListener<FileDownloadTask.TaskSnapshot> _AppData_download_success_listener;
	private OnSuccessListener _AppData_delete_success_listener;
	private OnProgressListener _AppData_upload_progress_listener;
	private OnProgressListener _AppData_download_progress_listener;
	private OnFailureListener _AppData_failure_listener;
	/**
	 * initializeLogic replaces this with the .info/connected reference; onDestroy therefore
	 * removes the child listener from the original node by path.
	 */
	private DatabaseReference connectedRef = _firebase.getReference("connectedRef");
	private ChildEventListener _connectedRef_child_listener;
	private Intent i = new Intent();
	/**
	 * Camera Intent whose output URI and read grant are set in initialize.
	 */
	private Intent cam = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	private File _file_cam;
	private Intent call = new Intent();
	private Calendar calen = Calendar.getInstance();
	private DatabaseReference chat_list = _firebase.getReference("chat_list");
	private ChildEventListener _chat_list_child_listener;
	private LocationListener _mob_location_listener;
	private LocationListener _gps_location_listener;
	private ObjectAnimator not = new ObjectAnimator();
	private Intent kl = new Intent();
	private Intent ln = new Intent();
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		// setContentView must come before initialize, which looks up every view. initializeLogic
		// runs at once when all five permissions are held or the device is below API 23, and
		// otherwise after the permission dialog answers.
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.home);
		// Parsed as a double by the Update listener, so it must stay numeric; "12" against a
		// remote Version of "13" shows the update dialog.
		your_version = "12";
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		if (Build.VERSION.SDK_INT >= 23) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED
			|| ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
			|| ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
			|| ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
			|| ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				// Code 1000 is matched in onRequestPermissionsResult, which then continues
				// startup.
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE , Manifest.permission.CAMERA , Manifest.permission.READ_EXTERNAL_STORAGE , Manifest.permission.WRITE_EXTERNAL_STORAGE , Manifest.permission.ACCESS_FINE_LOCATION}, 1000);
			}
			else {
				initializeLogic();
			}
		}
		else {
			initializeLogic();
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Continues startup whatever the grant results are; initializeLogic checks the location
		// permission itself before it asks for fixes.
		if (requestCode == 1000) {
			initializeLogic();
		}
	}
	
	/**
	 * Binds views and builds dialogs, preferences, the camera output and the network clients, then
	 * creates every listener. Each database child listener except Users is attached here; the
	 * Users listener, the two location listeners and the request listeners are put to use by
	 * initializeLogic.
	 */
	private void initialize(Bundle _savedInstanceState) {
		_fab = (FloatingActionButton) findViewById(R.id._fab);
		linear51 = (LinearLayout) findViewById(R.id.linear51);
		Base = (LinearLayout) findViewById(R.id.Base);
		linear30 = (LinearLayout) findViewById(R.id.linear30);
		textview21 = (TextView) findViewById(R.id.textview21);
		webview1 = (WebView) findViewById(R.id.webview1);
		// JavaScript and zoom are enabled before any page loads; the client set below only passes
		// its calls through to the base class.
		webview1.getSettings().setJavaScriptEnabled(true);
		webview1.getSettings().setSupportZoom(true);
		textviewdesc = (TextView) findViewById(R.id.textviewdesc);
		textviewvid = (TextView) findViewById(R.id.textviewvid);
		textview12 = (TextView) findViewById(R.id.textview12);
		linear_horizontal2 = (LinearLayout) findViewById(R.id.linear_horizontal2);
		linear29 = (LinearLayout) findViewById(R.id.linear29);
		linear55 = (LinearLayout) findViewById(R.id.linear55);
		textviewuser = (TextView) findViewById(R.id.textviewuser);
		linear31 = (LinearLayout) findViewById(R.id.linear31);
		textview10 = (TextView) findViewById(R.id.textview10);
		textview11 = (TextView) findViewById(R.id.textview11);
		linear56 = (LinearLayout) findViewById(R.id.linear56);
		linear52 = (LinearLayout) findViewById(R.id.linear52);
		linear50 = (LinearLayout) findViewById(R.id.linear50);
		linear54 = (LinearLayout) findViewById(R.id.linear54);
		textview22 = (TextView) findViewById(R.id.textview22);
		imageview53 = (ImageView) findViewById(R.id.imageview53);
		imageview51 = (ImageView) findViewById(R.id.imageview51);
		imageview49 = (ImageView) findViewById(R.id.imageview49);
		listview2 = (ListView) findViewById(R.id.listview2);
		basefront = (LinearLayout) findViewById(R.id.basefront);
		NavigationBar = (LinearLayout) findViewById(R.id.NavigationBar);
		vscrollmain = (ScrollView) findViewById(R.id.vscrollmain);
		linearhscor = (LinearLayout) findViewById(R.id.linearhscor);
		linearpostbase = (LinearLayout) findViewById(R.id.linearpostbase);
		textview13 = (TextView) findViewById(R.id.textview13);
		StoryBase = (LinearLayout) findViewById(R.id.StoryBase);
		textview14 = (TextView) findViewById(R.id.textview14);
		listview3 = (ListView) findViewById(R.id.listview3);
		phoneinfo = (TextView) findViewById(R.id.phoneinfo);
		textview69 = (TextView) findViewById(R.id.textview69);
		listviewPost = (ListView) findViewById(R.id.listviewPost);
		linear12 = (RelativeLayout) findViewById(R.id.linear12);
		hscroll1 = (HorizontalScrollView) findViewById(R.id.hscroll1);
		StoryAddBase = (LinearLayout) findViewById(R.id.StoryAddBase);
		ViewHolderStory = (LinearLayout) findViewById(R.id.ViewHolderStory);
		ville = (TextView) findViewById(R.id.ville);
		recyclerview1 = (RecyclerView) findViewById(R.id.recyclerview1);
		StoryAddImageHolder = (LinearLayout) findViewById(R.id.StoryAddImageHolder);
		cardviewStoryAdd = (CardView) findViewById(R.id.cardviewStoryAdd);
		StoryAddTextLiner = (LinearLayout) findViewById(R.id.StoryAddTextLiner);
		StoryAddImg = (ImageView) findViewById(R.id.StoryAddImg);
		StoryAddText = (TextView) findViewById(R.id.StoryAddText);
		textview15 = (TextView) findViewById(R.id.textview15);
		Homebtn = (LinearLayout) findViewById(R.id.Homebtn);
		Usersbtn = (LinearLayout) findViewById(R.id.Usersbtn);
		linear53 = (LinearLayout) findViewById(R.id.linear53);
		Notificationbtn = (LinearLayout) findViewById(R.id.Notificationbtn);
		Settingbtn = (LinearLayout) findViewById(R.id.Settingbtn);
		homeico = (ImageView) findViewById(R.id.homeico);
		textview16 = (TextView) findViewById(R.id.textview16);
		userico = (ImageView) findViewById(R.id.userico);
		textview17 = (TextView) findViewById(R.id.textview17);
		imageview52 = (ImageView) findViewById(R.id.imageview52);
		textview18 = (TextView) findViewById(R.id.textview18);
		notifico = (ImageView) findViewById(R.id.notifico);
		textview19 = (TextView) findViewById(R.id.textview19);
		settingico = (ImageView) findViewById(R.id.settingico);
		textview20 = (TextView) findViewById(R.id.textview20);
		d = new AlertDialog.Builder(this);
		DS = new AlertDialog.Builder(this);
		StoryFp.setType("image/*");
		StoryFp.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		HomeTp = getSharedPreferences("HomeTp", Activity.MODE_PRIVATE);
		Ud = new AlertDialog.Builder(this);
		data = getSharedPreferences("data", Activity.MODE_PRIVATE);
		mob = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		gps = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		_file_cam = FileUtil.createNewPictureFile(getApplicationContext());
		Uri _uri_cam;
		if (Build.VERSION.SDK_INT < 24) {
			_uri_cam = Uri.fromFile(_file_cam);
		} else { 
			_uri_cam = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", _file_cam);
		}
		cam.putExtra(MediaStore.EXTRA_OUTPUT, _uri_cam); 
		// Lets the camera app read the content URI it is given as output.
		cam.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		di = new AlertDialog.Builder(this);
		videos = new RequestNetwork(this);
		pic = new RequestNetwork(this);
		
		textview21.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Without the call permission the dialer opens with the number instead
				call.setAction(ContextCompat.checkSelfPermission(HomeActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED ? Intent.ACTION_CALL : Intent.ACTION_DIAL);
				call.setData(Uri.parse("tel:".concat("0300000000")));
				startActivity(call);
			}
		});
		
		webview1.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView _param1, String _param2, Bitmap _param3) {
				
				super.onPageStarted(_param1, _param2, _param3);
			}
			
			@Override
			public void onPageFinished(WebView _param1, String _param2) {
				
				super.onPageFinished(_param1, _param2);
			}
		});
		
		// Opens settings and finishes this screen, so the back stack no longer holds it;
		// imageview49 below does the same.
		linear31.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				startActivity(new Intent(HomeActivity.this, SettingActivity.class));
				// Animatoo sets the transition of the activity just started, so its call follows
				// startActivity here and in the clicks below.
				Animatoo.animateSwipeRight(HomeActivity.this);
				finish();
			}
		});
		
		imageview53.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				intent.setClass(getApplicationContext(), ChatsActivity.class);
				startActivity(intent);
			}
		});
		
		imageview51.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				startActivity(new Intent(HomeActivity.this, NotificationActivity.class));
				Animatoo.animateSwipeRight(HomeActivity.this);
			}
		});
		
		imageview49.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				startActivity(new Intent(HomeActivity.this, SettingActivity.class));
				Animatoo.animateSwipeRight(HomeActivity.this);
				finish();
			}
		});
		
		// Lets the user choose a photo story, which goes through the picker and onActivityResult,
		// or a text one, which opens VibesActivity with an empty "link" extra.
		StoryAddBase.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				Ud.setTitle("Partager votre vibes");
				Ud.setPositiveButton("Photo", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface _dialog, int _which) {
						startActivityForResult(StoryFp, REQ_CD_STORYFP);
					}
				});
				Ud.setNeutralButton("Texte", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface _dialog, int _which) {
						i.setClass(getApplicationContext(), VibesActivity.class);
						i.putExtra("link", "");
						startActivity(i);
					}
				});
				Ud.create().show();
			}
		});
		
		Homebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// The shared intent object keeps extras from earlier uses, such as SecUID or
				// Pushkey, along with the "link" put here.
				intent.setClass(getApplicationContext(), GtvActivity.class);
				intent.putExtra("link", "");
				startActivity(intent);
			}
		});
		
		Usersbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				startActivity(new Intent(HomeActivity.this, TsenaActivity.class));
				Animatoo.animateSwipeRight(HomeActivity.this);
			}
		});
		
		linear53.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				startActivity(new Intent(HomeActivity.this, PharmaActivity.class));
				Animatoo.animateSlideLeft(HomeActivity.this);
			}
		});
		
		Notificationbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				startActivity(new Intent(HomeActivity.this, ProActivity.class));
				Animatoo.animateSwipeRight(HomeActivity.this);
			}
		});
		
		Settingbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				startActivity(new Intent(HomeActivity.this, SoslandingActivity.class));
				Animatoo.animateSwipeRight(HomeActivity.this);
			}
		});
		
		_fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				ln.setClass(getApplicationContext(), PostimgvidActivity.class);
				startActivity(ln);
			}
		});
		
		// Like changes are not handled here; post rows read the Like node themselves with single
		// reads, and this listener only keeps the node synced.
		_Like_child_listener = new ChildEventListener() {
			@Override
			public void onChildAdded(DataSnapshot _param1, String _param2) {
				GenericTypeIndicator<HashMap<String, Object>> _ind = new GenericTypeIndicator<HashMap<String, Object>>() {};
				final HashMap<String, Object> _childValue = _param1.getValue(_ind);
				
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
		Like.addChildEventListener(_Like_child_listener);
		
		// Only the child whose key equals the stored UID is used. Its profile fields go both to
		// the fields and to the "data" preferences, a Ban of "True" opens BanActivity, and notif
		// shows or hides the badge and plays the sound.
		_Users_child_listener = new ChildEventListener() {
			@Override
			public void onChildAdded(DataSnapshot _param1, String _param2) {
				GenericTypeIndicator<HashMap<String, Object>> _ind = new GenericTypeIndicator<HashMap<String, Object>>() {};
				final String _childKey = _param1.getKey();
				final HashMap<String, Object> _childValue = _param1.getValue(_ind);
				if (_childKey.equals(data.getString("UID", ""))) {
					if (_childValue.containsKey("Username")) {
						Username = _childValue.get("Username").toString();
						data.edit().putString("username", _childValue.get("Username").toString()).commit();
					}
					if (_childValue.containsKey("ProfilePic")) {
						ProfilePic = _childValue.get("ProfilePic").toString();
						// Glide loads the avatar into the add-story tile; the story upload later
						// reads ProfilePic from the field, not from this view.
						Glide.with(getApplicationContext()).load(Uri.parse(ProfilePic)).into(StoryAddImg);
						data.edit().putString("profilepic", _childValue.get("ProfilePic").toString()).commit();
					}
					if (_childValue.containsKey("Verify")) {
						Verify = _childValue.get("Verify").toString();
						data.edit().putString("verify", _childValue.get("Verify").toString()).commit();
					}
					if (_childValue.containsKey("Bio")) {
						Bio = _childValue.get("Bio").toString();
						data.edit().putString("bio", _childValue.get("Bio").toString()).commit();
					}
					// Only the exact string "True" bans; any other value leaves the user here and
					// writes nothing under "ban".
					if (_childValue.containsKey("Ban")) {
						if (_childValue.get("Ban").toString().equals("True")) {
							startActivity(new Intent(HomeActivity.this, BanActivity.class));
							Animatoo.animateCard(HomeActivity.this);
							data.edit().putString("ban", _childValue.get("Ban").toString()).commit();
						}
					}
					if (_childValue.containsKey("notif")) {
						if (_childValue.get("notif").toString().equals("True")) {
							textview22.setVisibility(View.VISIBLE);
							// Releasing the previous player before creating the next keeps one
							// native player alive at a time, even when notif turns "True" again
							// and again.
							if (mp != null) {
								mp.release();
							}
							mp = MediaPlayer.create(getApplicationContext(), R.raw.notif);
							mp.start();
						}
						else {
							textview22.setVisibility(View.INVISIBLE);
						}
					}
				}
			}
			
			// Same handling as onChildAdded, so a profile edit, a ban or a new notification flag
			// on the server takes effect while this screen is open.
			@Override
			public void onChildChanged(DataSnapshot _param1, String _param2) {
				GenericTypeIndicator<HashMap<String, Object>> _ind = new GenericTypeIndicator<HashMap<String, Object>>() {};
				final String _childKey = _param1.getKey();
				final HashMap<String, Object> _childValue = _param1.getValue(_ind);
				if (_childKey.equals(data.getString("UID", ""))) {
					if (_childValue.containsKey("Username")) {
						Username = _childValue.get("Username").toString();
						data.edit().putString("username", _childValue.get("Username").toString()).commit();
					}
					if (_childValue.containsKey("ProfilePic")) {
						ProfilePic = _childValue.get("ProfilePic").toString();
						Glide.with(getApplicationContext()).load(Uri.parse(ProfilePic)).into(StoryAddImg);
						data.edit().putString("profilepic", _childValue.get("ProfilePic").toString()).commit();
					}
					if (_childValue.containsKey("Verify")) {
						Verify = _childValue.get("Verify").toString();
						data.edit().putString("verify", _childValue.get("Verify").toString()).commit();
					}
					if (_childValue.containsKey("Bio")) {
						Bio = _childValue.get("Bio").toString();
						data.edit().putString("bio", _childValue.get("Bio").toString()).commit();
					}
					if (_childValue.containsKey("Ban")) {
						if (_childValue.get("Ban").toString().equals("True")) {
							startActivity(new Intent(HomeActivity.this, BanActivity.class));
							Animatoo.animateCard(HomeActivity.this);
							data.edit().putString("ban", _childValue.get("Ban").toString()).commit();
						}
					}
					if (_childValue.containsKey("notif")) {
						if (_childValue.get("notif").toString().equals("True")) {
							textview22.setVisibility(View.VISIBLE);
							if (mp != null) {
								mp.release();
							}
							mp = MediaPlayer.create(getApplicationContext(), R.raw.notif);
							mp.start();
						}
						else {
							textview22.setVisibility(View.INVISIBLE);
						}
					}
				}
			}
			
			@Override
			public void onChildMoved(DataSnapshot _param1, String _param2) {
				
			}
			
			// Runs the same handling on the last value of a removed child, so a removed profile
			// still updates the fields and preferences.
			@Override
			public void onChildRemoved(DataSnapshot _param1) {
				GenericTypeIndicator<HashMap<String, Object>> _ind = new GenericTypeIndicator<HashMap<String, Object>>() {};
				final String _childKey = _param1.getKey();
				final HashMap<String, Object> _childValue = _param1.getValue(_ind);
				if (_childKey.equals(data.getString("UID", ""))) {
					if (_childValue.containsKey("Username")) {
						Username = _childValue.get("Username").toString();
						data.edit().putString("username", _childValue.get("Username").toString()).commit();
					}
					if (_childValue.containsKey("ProfilePic")) {
						ProfilePic = _childValue.get("ProfilePic").toString();
						Glide.with(getApplicationContext()).load(Uri.parse(ProfilePic)).into(StoryAddImg);
						data.edit().putString("profilepic", _childValue.get("ProfilePic").toString()).commit();
					}
					if (_childValue.containsKey("Verify")) {
						Verify = _childValue.get("Verify").toString();
						data.edit().putString("verify", _childValue.get("Verify").toString()).commit();
					}
					if (_childValue.containsKey("Bio")) {
						Bio = _childValue.get("Bio").toString();
						data.edit().putString("bio", _childValue.get("Bio").toString()).commit();
					}
					if (_childValue.containsKey("Ban")) {
						if (_childValue.get("Ban").toString().equals("True")) {
							startActivity(new Intent(HomeActivity.this, BanActivity.class));
							Animatoo.animateCard(HomeActivity.this);
							data.edit().putString("ban", _childValue.get("Ban").toString()).commit();
						}
					}
					if (_childValue.containsKey("notif")) {
						if (_childValue.get("notif").toString().equals("True")) {
							textview22.setVisibility(View.VISIBLE);
							if (mp != null) {
								mp.release();
							}
							mp = MediaPlayer.create(getApplicationContext(), R.raw.notif);
							mp.start();
						}
						else {
							textview22.setVisibility(View.INVISIBLE);
						}
					}
				}
			}
			
			@Override
			public void onCancelled(DatabaseError _param1) {
				
			}
		};
		
		// Any change under Post, even to one child, rereads the whole node and rebuilds the list.
		// On attach, onChildAdded fires once for each existing post, so startup issues one full
		// read per post.
		_Post_child_listener = new ChildEventListener() {
			@Override
			public void onChildAdded(DataSnapshot _param1, String _param2) {
				GenericTypeIndicator<HashMap<String, Object>> _ind = new GenericTypeIndicator<HashMap<String, Object>>() {};
				final HashMap<String, Object> _childValue = _param1.getValue(_ind);
				Post.addListenerForSingleValueEvent(new ValueEventListener() {
					@Override
					public void onDataChange(DataSnapshot _dataSnapshot) {
						postmap = new ArrayList<>();
						try {
							GenericTypeIndicator<HashMap<String, Object>> _ind = new GenericTypeIndicator<HashMap<String, Object>>() {};
							for (DataSnapshot _data : _dataSnapshot.getChildren()) {
								HashMap<String, Object> _map = _data.getValue(_ind);
								postmap.add(_map);
							}
						}
						catch (Exception _e) {
							_e.printStackTrace();
						}
						// Gives listviewPost a fixed height of postmap.size() times the getDip
						// value for 432; e.g. 5 posts and a value of 864 give 4320.
						_set_height(listviewPost, postmap.size() * SketchwareUtil.getDip(getApplicationContext(), 432));
						Collections.reverse(postmap);
						// The scroll state is saved before setAdapter and restored after it, so a
						// refresh does not jump back to the top.
						Parcelable _ListViewState = listviewPost.onSaveInstanceState();
						SketchwareUtil.sortListMap(postmap, "rank", true, true);
						listviewPost.setAdapter(new ListviewPostAdapter(postmap));
						((BaseAdapter)listviewPost.getAdapter()).notifyDataSetChanged();
						listviewPost.onRestoreInstanceState(_ListViewState);
						// The sorted list is cached so initializeLogic can show it on the next
						// start before the network answers.
						data.edit().putString("Post", new Gson().toJson(postmap)).commit();
					}
					@Override
					public void onCancelled(DatabaseError _databaseError) {
					}
				});
			}
			
			// Same full reload as onChildAdded, so an edited post is redrawn from a fresh read of
			// the node.
			@Override
			public void onChildChanged(DataSnapshot _param1, String _param2) {
				GenericTypeIndicator<HashMap<String, Object>> _ind = new GenericTypeIndicator<HashMap<String, Object>>() {};
				final HashMap<String, Object> _childValue = _param1.getValue(_ind);
				Post.addListenerForSingleValueEvent(new ValueEventListener() {
					@Override
					public void onDataChange(DataSnapshot _dataSnapshot) {
						postmap = new ArrayList<>();
						try {
							GenericTypeIndicator<HashMap<String, Object>> _ind = new GenericTypeIndicator<HashMap<String, Object>>() {};
							for (DataSnapshot _data : _dataSnapshot.getChildren()) {
								HashMap<String, Object> _map = _data.getValue(_ind);
								postmap.add(_map);
							}
						}
						catch (Exception _e) {
							_e.printStackTrace();
						}
						_set_height(listviewPost, postmap.size() * SketchwareUtil.getDip(getApplicationContext(), 432));
						Collections.reverse(postmap);
						Parcelable _ListViewState = listviewPost.onSaveInstanceState();
						SketchwareUtil.sortListMap(postmap, "rank", true, true);
						listviewPost.setAdapter(new ListviewPostAdapter(postmap));
						((BaseAdapter)listviewPost.getAdapter()).notifyDataSetChanged();
						listviewPost.onRestoreInstanceState(_ListViewState);
						data.edit().putString("Post", new Gson().toJson(postmap)).commit();
					}
					@Override
					public void onCancelled(DatabaseError _databaseError) {
					}
				});
			}
			
			@Override
			public void onChildMoved(DataSnapshot _param1, String _param2) {
				
			}
			
			// A removed post, including one deleted from its option sheet, also triggers this full
			// reload.
			@Override
			public void onChildRemoved(DataSnapshot _param1) {
				GenericTypeIndicator<HashMap<String, Object>> _ind = new GenericTypeIndicator<HashMap<String, Object>>() {};
				final HashMap<String, Object> _childValue = _param1.getValue(_ind);
				Post.addListenerForSingleValueEvent(new ValueEventListener() {
					@Override
					public void onDataChange(DataSnapshot _dataSnapshot) {
						postmap = new ArrayList<>();
						try {
							GenericTypeIndicator<HashMap<String, Object>> _ind = new GenericTypeIndicator<HashMap<String, Object>>() {};
							for (DataSnapshot _data : _dataSnapshot.getChildren()) {
								HashMap<String, Object> _map = _data.getValue(_ind);
								postmap.add(_map);
							}
						}
						catch (Exception _e) {
							_e.printStackTrace();
						}
						_set_height(listviewPost, postmap.size() * SketchwareUtil.getDip(getApplicationContext(), 432));
						Collections.reverse(postmap);
						Parcelable _ListViewState = listviewPost.onSaveInstanceState();
						SketchwareUtil.sortListMap(postmap, "rank", true, true);
						listviewPost.setAdapter(new ListviewPostAdapter(postmap));
						((BaseAdapter)listviewPost.getAdapter()).notifyDataSetChanged();
						listviewPost.onRestoreInstanceState(_ListViewState);
						data.edit().putString("Post", new Gson().toJson(postmap)).commit();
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
		Post.addChildEventListener(_Post_child_listener);
		
		// The SelfPost callbacks only decode each child; the story upload and the post delete
		// write to that node directly.
		_SelfPost_child_listener = new ChildEventListener() {
			@Override
			public void onChildAdded(DataSnapshot _param1, String _param2) {
				GenericTypeIndicator<HashMap<String, Object>> _ind = new GenericTypeIndicator<HashMap<String, Object>>() {};
				final HashMap<String, Object> _childValue = _param1.getValue(_ind);
				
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
		SelfPost.addChildEventListener(_SelfPost_child_listener);
		
		// The PostImage, PostVideo and VideoThumb listeners do nothing; only their delete success
		// and failure listeners are put to use, when a post is removed from its option sheet.
		_PostImage_upload_progress_listener = new OnProgressListener<UploadTask.TaskSnapshot>() {
			@Override
			public void onProgress(UploadTask.TaskSnapshot _param1) {
				
			}
		};
		
		_PostImage_download_progress_listener = new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
			@Override
			public void onProgress(FileDownloadTask.TaskSnapshot _param1) {
				
			}
		};
		
		_PostImage_upload_success_listener = new OnCompleteListener<Uri>() { 
			@Override 
			public void onComplete(Task<Uri> task) { 
				String _downloadUrl = task.getResult().toString(); 
				
			}
		};
		
		_PostImage_download_success_listener = new OnSuccessListener<FileDownloadTask.TaskSnapshot>() { 
			@Override 
			public void onSuccess(FileDownloadTask.TaskSnapshot _param1) { 
				
			}
		};
		
		_PostImage_delete_success_listener = new OnSuccessListener() { 
			@Override 
			public void onSuccess(Object _param1) {
				
			}
		};
		
		_PostImage_failure_listener = new OnFailureListener() {
			@Override
			public void onFailure(Exception _param1) {
				
			}
		};
		
		_PostVideo_upload_progress_listener = new OnProgressListener<UploadTask.TaskSnapshot>() {
			@Override
			public void onProgress(UploadTask.TaskSnapshot _param1) {
				
			}
		};
		
		_PostVideo_download_progress_listener = new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
			@Override
			public void onProgress(FileDownloadTask.TaskSnapshot _param1) {
				
			}
		};
		
		_PostVideo_upload_success_listener = new OnCompleteListener<Uri>() { 
			@Override 
			public void onComplete(Task<Uri> task) { 
				String _downloadUrl = task.getResult().toString(); 
				
			}
		};
		
		_PostVideo_download_success_listener = new OnSuccessListener<FileDownloadTask.TaskSnapshot>() { 
			@Override 
			public void onSuccess(FileDownloadTask.TaskSnapshot _param1) { 
				
			}
		};
		
		_PostVideo_delete_success_listener = new OnSuccessListener() { 
			@Override 
			public void onSuccess(Object _param1) {
				
			}
		};
		
		_PostVideo_failure_listener = new OnFailureListener() {
			@Override
			public void onFailure(Exception _param1) {
				
			}
		};
		
		_VideoThumb_upload_progress_listener = new OnProgressListener<UploadTask.TaskSnapshot>() {
			@Override
			public void onProgress(UploadTask.TaskSnapshot _param1) {
				
			}
		};
		
		_VideoThumb_download_progress_listener = new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
			@Override
			public void onProgress(FileDownloadTask.TaskSnapshot _param1) {
				
			}
		};
		
		_VideoThumb_upload_success_listener = new OnCompleteListener<Uri>() { 
			@Override 
			public void onComplete(Task<Uri> task) { 
				String _downloadUrl = task.getResult().toString(); 
				
			}
		};
		
		_VideoThumb_download_success_listener = new OnSuccessListener<FileDownloadTask.TaskSnapshot>() { 
			@Override 
			public void onSuccess(FileDownloadTask.TaskSnapshot _param1) { 
				
			}
		};
		
		_VideoThumb_delete_success_listener = new OnSuccessListener() { 
			@Override 
			public void onSuccess(Object _param1) {
				
			}
		};
		
		_VideoThumb_failure_listener = new OnFailureListener() {
			@Override
			public void onFailure(Exception _param1) {
				
			}
		};
		
		_Notif_child_listener = new ChildEventListener() {
			@Override
			public void onChildAdded(DataSnapshot _param1, String _param2) {
				GenericTypeIndicator<HashMap<String, Object>> _ind = new GenericTypeIndicator<HashMap<String, Object>>() {};
				final HashMap<String, Object> _childValue = _param1.getValue(_ind);
				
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
		Notif.addChildEventListener(_Notif_child_listener);
		
		_Story_upload_progress_listener = new OnProgressListener<UploadTask.TaskSnapshot>() {
			@Override
			public void onProgress(UploadTask.TaskSnapshot _param1) {
				
			}
		};
		
		_Story_download_progress_listener = new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
			@Override
			public void onProgress(FileDownloadTask.TaskSnapshot _param1) {
				
			}
		};
		
		_Story_upload_success_listener = new OnCompleteListener<Uri>() { 
			@Override 
			public void onComplete(Task<Uri> task) { 
				// A failed upload also ends here: close the progress dialog and say why
				if (!task.isSuccessful()) {
					_Prog_Dialogue_show(false, "", "");
					SketchwareUtil.showMessage(getApplicationContext(), task.getException().getMessage());
					return;
				}
				String _downloadUrl = task.getResult().toString(); 
				// Time is now and ExTime is now plus 24 hours, both in ms; e.g. Time 1,000,000
				// gives ExTime 87,400,000, and initializeLogic removes the story once its check
				// time passes ExTime.
				cal = Calendar.getInstance(); 
				excal = Calendar.getInstance(); 
				excal.add(Calendar.HOUR, 24);  
				 
				map = new HashMap<>();
				// push() makes a key on the device without a round trip; it names the SelfPost and
				// Notification children, while the story itself sits under the user's UID.
				Push_key = StoryDB.push().getKey(); 
				 
				map.put("Username", Username); 
				map.put("ProfilePic", ProfilePic); 
				map.put("Verify", Verify); 
				map.put("Time", String.valueOf(cal.getTimeInMillis())); 
				map.put("ExTime", String.valueOf(excal.getTimeInMillis())); 
				map.put("StoryImg", _downloadUrl); 
				map.put("PostImage", _downloadUrl); 
				map.put("Pushkey", Push_key); 
				map.put("UID", data.getString("UID", "")); 
				map.put("lat", String.valueOf(latg)); 
				map.put("lng", String.valueOf(lngg)); 
				map.put("vue", "0"); 
				map.put("comment", ""); 
				map.put("wink", "0"); 
				map.put("cheers", "0"); 
				map.put("iseeyou", "0"); 
				map.put("alright", "0"); 
				map.put("cool", "0"); 
				map.put("ilove", "0"); 
				// updateChildren merges into StoryDB/<UID>, so each user has one story node whose
				// fields the newest upload overwrites.
				StoryDB.child(data.getString("UID", "")).updateChildren(map);  
				SelfPost.child(Push_key).updateChildren(map);  
				map.clear(); 
				 
				// A second map carries the notification, so story-only fields such as StoryImg and
				// the reaction counters stay out of the Notification node.
				map = new HashMap<>();  
				 
				map.put("Username", Username); 
				map.put("ProfilePic", ProfilePic); 
				map.put("Verify", Verify); 
				map.put("Time", String.valueOf(cal.getTimeInMillis())); 
				map.put("Notification", Username.concat(" vient de poster un Vibes.")); 
				map.put("Pushkey", Push_key); 
				Notif.child(Push_key).updateChildren(map);  
				map.clear(); 
				closeTask = new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								_Prog_Dialogue_show(false, "", "");
							}
						});
					}
				};
				// The close runs one second later on the timer thread and is sent back to the main
				// thread, since only that thread may touch the dialog.
				_timer.schedule(closeTask, 1000);
			}
		};
		
		_Story_download_success_listener = new OnSuccessListener<FileDownloadTask.TaskSnapshot>() { 
			@Override 
			public void onSuccess(FileDownloadTask.TaskSnapshot _param1) { 
				
			}
		};
		
		_Story_delete_success_listener = new OnSuccessListener() { 
			@Override 
			public void onSuccess(Object _param1) {
				
			}
		};
		
		_Story_failure_listener = new OnFailureListener() {
			@Override
			public void onFailure(Exception _param1) {
				
			}
		};
		
		// Any story change rereads the whole node; of the three handlers only onChildAdded also
		// refreshes the "Vibes" cache.
		_StoryDB_child_listener = new ChildEventListener() {
			@Override
			public void onChildAdded(DataSnapshot _param1, String _param2) {
				GenericTypeIndicator<HashMap<String, Object>> _ind = new GenericTypeIndicator<HashMap<String, Object>>() {};
				final HashMap<String, Object> _childValue = _param1.getValue(_ind);
				StoryDB.addListenerForSingleValueEvent(new ValueEventListener() {
					@Override
					public void onDataChange(DataSnapshot _dataSnapshot) {
						storymap = new ArrayList<>();
						try {
							GenericTypeIndicator<HashMap<String, Object>> _ind = new GenericTypeIndicator<HashMap<String, Object>>() {};
							for (DataSnapshot _data : _dataSnapshot.getChildren()) {
								HashMap<String, Object> _map = _data.getValue(_ind);
								storymap.add(_map);
							}
						}
						catch (Exception _e) {
							_e.printStackTrace();
						}
						// Reversed so the last key read comes first. The strip width comes from
						// getDip at 120 per story, e.g. 3 stories ask for 360.
						Collections.reverse(storymap);
						recyclerview1.setAdapter(new Recyclerview1Adapter(storymap));
						_Width(recyclerview1, SketchwareUtil.getDip(getApplicationContext(), storymap.size() * 120));
						data.edit().putString("Vibes", new Gson().toJson(storymap)).commit();
					}
					@Override
					public void onCancelled(DatabaseError _databaseError) {
					}
				});
			}
			
			@Override
			public void onChildChanged(DataSnapshot _param1, String _param2) {
				GenericTypeIndicator<HashMap<String, Object>> _ind = new GenericTypeIndicator<HashMap<String, Object>>() {};
				final HashMap<String, Object> _childValue = _param1.getValue(_ind);
				StoryDB.addListenerForSingleValueEvent(new ValueEventListener() {
					@Override
					public void onDataChange(DataSnapshot _dataSnapshot) {
						storymap = new ArrayList<>();
						try {
							GenericTypeIndicator<HashMap<String, Object>> _ind = new GenericTypeIndicator<HashMap<String, Object>>() {};
							for (DataSnapshot _data : _dataSnapshot.getChildren()) {
								HashMap<String, Object> _map = _data.getValue(_ind);
								storymap.add(_map);
							}
						}
						catch (Exception _e) {
							_e.printStackTrace();
						}
						Collections.reverse(storymap);
						recyclerview1.setAdapter(new Recyclerview1Adapter(storymap));
						_Width(recyclerview1, SketchwareUtil.getDip(getApplicationContext(), storymap.size() * 120));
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
				final HashMap<String, Object> _childValue = _param1.getValue(_ind);
				StoryDB.addListenerForSingleValueEvent(new ValueEventListener() {
					@Override
					public void onDataChange(DataSnapshot _dataSnapshot) {
						storymap = new ArrayList<>();
						try {
							GenericTypeIndicator<HashMap<String, Object>> _ind = new GenericTypeIndicator<HashMap<String, Object>>() {};
							for (DataSnapshot _data : _dataSnapshot.getChildren()) {
								HashMap<String, Object> _map = _data.getValue(_ind);
								storymap.add(_map);
							}
						}
						catch (Exception _e) {
							_e.printStackTrace();
						}
						Collections.reverse(storymap);
						recyclerview1.setAdapter(new Recyclerview1Adapter(storymap));
						_Width(recyclerview1, SketchwareUtil.getDip(getApplicationContext(), storymap.size() * 120));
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
		StoryDB.addChildEventListener(_StoryDB_child_listener);
		
		// Shows the update dialog when an entry has Update "True" and a Version numerically above
		// your_version; e.g. "12" against "13" shows it, while "12" against "12" does not.
		_Update_child_listener = new ChildEventListener() {
			@Override
			public void onChildAdded(DataSnapshot _param1, String _param2) {
				GenericTypeIndicator<HashMap<String, Object>> _ind = new GenericTypeIndicator<HashMap<String, Object>>() {};
				final HashMap<String, Object> _childValue = _param1.getValue(_ind);
				if (_childValue.get("Update").toString().equals("True")) {
					if (Double.parseDouble(your_version) < Double.parseDouble(_childValue.get("Version").toString())) {
						// Version, Log and Link are kept in fields; the update button itself reads
						// Link from the captured entry.
						if (_childValue.containsKey("Version")) {
							Version = _childValue.get("Version").toString();
						}
						if (_childValue.containsKey("Log")) {
							Log = _childValue.get("Log").toString();
						}
						if (_childValue.containsKey("Link")) {
							ApkLink = _childValue.get("Link").toString();
						}
						Ud.setTitle("Nouveau mise à jour disponible ✅");
						Ud.setPositiveButton("Mettre à jour", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface _dialog, int _which) {
								// DownloadActivity receives the APK link as its "link" extra.
								i.setClass(getApplicationContext(), DownloadActivity.class);
								i.putExtra("link", _childValue.get("Link").toString());
								startActivity(i);
							}
						});
						Ud.setNegativeButton("Fermer", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface _dialog, int _which) {
								
							}
						});
						Ud.create().show();
					}
				}
			}
			
			@Override
			public void onChildChanged(DataSnapshot _param1, String _param2) {
				GenericTypeIndicator<HashMap<String, Object>> _ind = new GenericTypeIndicator<HashMap<String, Object>>() {};
				final HashMap<String, Object> _childValue = _param1.getValue(_ind);
				if (_childValue.get("Update").toString().equals("True")) {
					if (Double.parseDouble(your_version) < Double.parseDouble(_childValue.get("Version").toString())) {
						if (_childValue.containsKey("Version")) {
							Version = _childValue.get("Version").toString();
						}
						if (_childValue.containsKey("Log")) {
							Log = _childValue.get("Log").toString();
						}
						if (_childValue.containsKey("Link")) {
							ApkLink = _childValue.get("Link").toString();
						}
						Ud.setTitle("Nouveau mise à jour disponible ✅");
						Ud.setPositiveButton("Mettre à jour ", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface _dialog, int _which) {
								i.setClass(getApplicationContext(), DownloadActivity.class);
								i.putExtra("link", _childValue.get("Link").toString());
								startActivity(i);
							}
						});
						Ud.setNegativeButton("Fermer", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface _dialog, int _which) {
								
							}
						});
						Ud.create().show();
					}
				}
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
		Update.addChildEventListener(_Update_child_listener);
		
		_AppData_upload_progress_listener = new OnProgressListener<UploadTask.TaskSnapshot>() {
			@Override
			public void onProgress(UploadTask.TaskSnapshot _param1) {
				
			}
		};
		
		// Percent done: e.g. 512 of 2048 bytes gives 25.0 and the message "Téléchargement 25 %".
		// Each call reuses the one progress dialog and only changes its text.
		_AppData_download_progress_listener = new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
			@Override
			public void onProgress(FileDownloadTask.TaskSnapshot _param1) {
				double _progressValue = (100.0 * _param1.getBytesTransferred()) / _param1.getTotalByteCount();
				_Prog_Dialogue_show(true, "", "Téléchargement ".concat(String.valueOf((long)(_progressValue)).concat(" %")));
			}
		};
		
		_AppData_upload_success_listener = new OnCompleteListener<Uri>() { 
			@Override 
			public void onComplete(Task<Uri> task) { 
				String _downloadUrl = task.getResult().toString(); 
				
			}
		};
		
		_AppData_download_success_listener = new OnSuccessListener<FileDownloadTask.TaskSnapshot>() { 
			@Override 
			public void onSuccess(FileDownloadTask.TaskSnapshot _param1) { 
				// The file name is the last path segment of ApkLink, placed in the external
				// storage folder and handed to the installer before the dialog closes.
				_InstallApkFromPath(FileUtil.getExternalStorageDir().concat(Uri.parse(ApkLink).getLastPathSegment()));
				_Prog_Dialogue_show(false, "", "");
			}
		};
		
		_AppData_delete_success_listener = new OnSuccessListener() { 
			@Override 
			public void onSuccess(Object _param1) {
				
			}
		};
		
		_AppData_failure_listener = new OnFailureListener() {
			@Override
			public void onFailure(Exception _param1) {
				// Shows the Storage error message as a short toast.
				String _errorMessage = _param1.getMessage();
				SketchwareUtil.showMessage(getApplicationContext(), _errorMessage);
			}
		};
		
		// Attached to the plain "connectedRef" node; presence uses a separate value listener on
		// .info/connected set up in initializeLogic.
		_connectedRef_child_listener = new ChildEventListener() {
			@Override
			public void onChildAdded(DataSnapshot _param1, String _param2) {
				GenericTypeIndicator<HashMap<String, Object>> _ind = new GenericTypeIndicator<HashMap<String, Object>>() {};
				final HashMap<String, Object> _childValue = _param1.getValue(_ind);
				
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
		connectedRef.addChildEventListener(_connectedRef_child_listener);
		
		// Takes one network fix: the city is geocoded into strCity and the ville view, city and
		// coordinates are saved, and updates stop so later fixes are ignored.
		_mob_location_listener = new LocationListener() {
			@Override
			public void onLocationChanged(Location _param1) {
				final double _lat = _param1.getLatitude();
				final double _lng = _param1.getLongitude();
				_getLocation(_lat, _lng);
				// _getLocation sets strCity before it returns, so the city saved here belongs to
				// this fix.
				data.edit().putString("Ville", strCity).commit();
				data.edit().putString("lat", String.valueOf(_lat)).commit();
				data.edit().putString("lng", String.valueOf(_lng)).commit();
				mob.removeUpdates(_mob_location_listener);
				
			}
			
			@Override
			public void onStatusChanged(String _param1, int _param2, Bundle _param3) {
				
			}
			
			@Override
			public void onProviderEnabled(String _param1) {
				
			}
			
			@Override
			public void onProviderDisabled(String _param1) {
				
			}
		};
		
		// Keeps one GPS fix in latg and lngg for new stories, then stops GPS updates.
		_gps_location_listener = new LocationListener() {
			@Override
			public void onLocationChanged(Location _param1) {
				final double _lat = _param1.getLatitude();
				final double _lng = _param1.getLongitude();
				latg = _lat;
				lngg = _lng;
				gps.removeUpdates(_gps_location_listener);
				
			}
			
			@Override
			public void onStatusChanged(String _param1, int _param2, Bundle _param3) {
				
			}
			
			@Override
			public void onProviderEnabled(String _param1) {
				
			}
			
			@Override
			public void onProviderDisabled(String _param1) {
				
			}
		};
		
		// The chat_list callbacks only decode each child and keep the node synced.
		_chat_list_child_listener = new ChildEventListener() {
			@Override
			public void onChildAdded(DataSnapshot _param1, String _param2) {
				GenericTypeIndicator<HashMap<String, Object>> _ind = new GenericTypeIndicator<HashMap<String, Object>>() {};
				final HashMap<String, Object> _childValue = _param1.getValue(_ind);
				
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
		chat_list.addChildEventListener(_chat_list_child_listener);
		
		_videos_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				final String _response = _param2;
				// videoIndex restarts at 0 for each answer and serves both as the position in the
				// JSON array and as the index into vid and desc.
				videoIndex = 0;
				_create(_response);
				_setUp("data");
				// One entry per video of the answer; an answer without "data" gives none
				for(int _repeat55 = 0; _repeat55 < (jsonarray == null ? 0 : jsonarray.length()); _repeat55++) {
					// _get moves the json2 cursor, and _set copies one field into a hidden
					// TextView whose text is read back; a missing field leaves that view's
					// previous text in place, because _set ignores the error.
					_get(videoIndex);
					_set(textviewdesc, "description");
					_set(textviewvid, "source");
					desc.add(textviewdesc.getText().toString());
					vid.add(textviewvid.getText().toString());
					videoEntry = new HashMap<>();
					videoEntry.put("source", vid.get((int)(videoIndex)));
					videoEntry.put("description", desc.get((int)(videoIndex)));
					videoEntries.add(videoEntry);
					videoIndex++;
				}
				// Cached under "tv" so the pic answer can add a picture to each entry.
				data.edit().putString("tv", new Gson().toJson(videoEntries)).commit();
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				
			}
		};
		
		_pic_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				final String _response = _param2;
				// Until the videos are kept there are no entries to give a picture to
				cachedVideos = new Gson().fromJson(data.getString("tv", "[]"), new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
				// Walks from the last cached entry down to index 0, reading the feed element at
				// the same index; e.g. 3 entries read feed items 2, 1 and 0 and store each
				// full_picture under "sary".
				pictureIndex = cachedVideos.size() - 1;
				videoCount = cachedVideos.size();
				_create(_response);
				_setUp("data");
				for(int _repeat59 = 0; _repeat59 < (int)(videoCount); _repeat59++) {
					_get(pictureIndex);
					_set(textview69, "full_picture");
					cachedVideos.get((int)pictureIndex).put("sary", textview69.getText().toString());
					pictureIndex--;
				}
				data.edit().putString("tv", new Gson().toJson(cachedVideos)).commit();
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				
			}
		};
	}
	
	/**
	 * Startup after permissions: resets coordinates, starts both HTTP requests, asks about battery
	 * optimisation, shows the cached lists, styles the views, then attaches the user listener,
	 * presence and the single reads that refresh stories and users.
	 */
	private void initializeLogic() {
		latg = 0;
		lngg = 0;
		calen = Calendar.getInstance();
		textview22.setVisibility(View.INVISIBLE);
		// Both requests run at once, so their answers can arrive in either order.
		videos.startRequestNetwork("GET", "https://graph.facebook.com/v15.0/YOUR_PAGE_ID/videos?fields=source%2Cdescription&type=uploaded&access_token=YOUR_ACCESS_TOKEN", "tv", _videos_request_listener);
		pic.startRequestNetwork("GET", "https://graph.facebook.com/v13.0/YOUR_PAGE_ID/feed?fields=full_picture&access_token=YOUR_ACCESS_TOKEN", "sary", _pic_request_listener);
		// From API 23, when the app is not exempt from battery optimisation, the system screen
		// that grants the exemption is opened.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Intent intent = new Intent();
			String packageName = getPackageName();
			android.os.PowerManager powerManager = (android.os.PowerManager)getSystemService(Context.POWER_SERVICE);
			if (!powerManager.isIgnoringBatteryOptimizations(packageName)) {
				 intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
				 intent.setData(Uri.parse("package:" + packageName));
				 startActivity(intent);
			}
		}
		user_id = data.getString("UID", "");
		// The anonymous GradientDrawable subclass only adds getIns so radius and colour can be set
		// in one expression; a radius of 360 rounds the badge fully.
		textview22.setBackground(new GradientDrawable()
		{
			public GradientDrawable getIns(int a, int b)
			{
				this.setCornerRadius(a);
				this.setColor(b);
				return this;
			}
		}.getIns(360, 0xffb71c1c));
		// Joins the build fields one per line, with a blank line before manufacturer and model.
		phoneinfo.setText(Build.TYPE.concat("\n".concat(Build.ID.concat("\n".concat(Build.PRODUCT.concat("\n".concat(Build.DISPLAY.concat("\n".concat(Build.FINGERPRINT.concat("\n".concat(Build.CPU_ABI.concat("\n".concat(Build.HARDWARE.concat("\n".concat(Build.SERIAL.concat("\n".concat(Build.BOARD.concat("\n".concat(Build.BRAND.concat("\n\n".concat(Build.MANUFACTURER.concat(" ".concat(Build.MODEL)))))))))))))))))))))));
		// Both providers report on every change (0 ms, 0 m); each listener removes itself after
		// its first fix.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			mob.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, _mob_location_listener);
		}
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			gps.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, _gps_location_listener);
		}
		// Shows the last saved city until a fresh fix is geocoded.
		if (!data.getString("Ville", "").equals("")) {
			ville.setText(data.getString("Ville", ""));
		}
		// Seeds the "brigade" text once, when the key is empty or absent; later starts keep
		// whatever is stored.
		if (data.getString("brigade", "").equals("")) {
			data.edit().putString("brigade", "{\"lng\":\"49.38649997\",\"titre\":\"Commissariat 2ème arrondissement Mangarano\",\"num\":\"0340570386\",\"genre\":\"À côté de Stadium Barikadimy\",\"type\":\"Toamasina\",\"lat\":\"-18.14533415\"},{\"lng\":\"49.39889978\",\"titre\":\"Commissariat FIP ANKIRIHIRY\",\"num\":\"0382458152\",\"genre\":\"À Morafeno\",\"type\":\"Toamasina\",\"lat\":\"-18.13755929\"},{\"lng\":\"49.405612\",\"titre\":\"Commissariat 1ère arrondissement\",\"num\":\"0346456747\",\"genre\":\"À Tanambao 2\",\"type\":\"Toamasina\",\"lat\":\"-18.156191\"},{\"lng\":\"49.387335\",\"titre\":\"Commissariat FIP Verrerie\",\"num\":\"0340599855\",\"genre\":\"Commandant Jules Verrerie\",\"type\":\"Toamasina\",\"lat\":\"-18.169874\"},{\"lng\":\"49.404111\",\"titre\":\"Commissariat Centrale\",\"num\":\"0340599847\",\"genre\":\"En face Score Bazary kely\",\"type\":\"Toamasina\",\"lat\":\"-18.152943\"}").commit();
		}
		// Cached stories are drawn before the network read so the strip is not empty at start.
		if (!data.getString("Vibes", "").equals("")) {
			storymap = new Gson().fromJson(data.getString("Vibes", ""), new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
			Collections.reverse(storymap);
			recyclerview1.setAdapter(new Recyclerview1Adapter(storymap));
			_Width(recyclerview1, SketchwareUtil.getDip(getApplicationContext(), storymap.size() * 120));
		}
		// Same steps as the Post listener, applied to the cached copy so the feed shows before the
		// network answers.
		if (!data.getString("Post", "").equals("")) {
			postmap = new Gson().fromJson(data.getString("Post", ""), new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
			_set_height(listviewPost, postmap.size() * SketchwareUtil.getDip(getApplicationContext(), 432));
			Collections.reverse(postmap);
			Parcelable _ListViewState = listviewPost.onSaveInstanceState();
			SketchwareUtil.sortListMap(postmap, "rank", true, true);
			listviewPost.setAdapter(new ListviewPostAdapter(postmap));
			((BaseAdapter)listviewPost.getAdapter()).notifyDataSetChanged();
			listviewPost.onRestoreInstanceState(_ListViewState);
		}
		_Icon_Colour(homeico, "#ffffff");
		_Icon_Colour(userico, "#ffffff");
		_Icon_Colour(notifico, "#ffffff");
		_Icon_Colour(settingico, "#ffffff");
		_Icon_Colour(imageview52, "#ffffff");
		_Icon_Colour(imageview49, "#0a4261");
		// Fonts load from assets; a missing file makes createFromAsset throw.
		textview11.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/mainstay.ttf"), 0);
		textview10.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/happyroxy.ttf"), 0);
		StoryAddTextLiner.setBackground(new GradientDrawable()
		{
			public GradientDrawable getIns(int a, int b)
			{
				this.setCornerRadius(a);
				this.setColor(b);
				return this;
			}
		}.getIns(21, 0xff212121));
		// Runs after setTypeface, since the gradient width comes from measuring the text with the
		// current paint.
		_Gradient_Text_color(textview10, "#9c27b0", "#ad1457");
		_Gradient_Text_color(textview11, "#ad1457", "#e91e63");
		_MainUi();
		if (!data.getString("users", "").equals("")) {
			usersmap = new Gson().fromJson(data.getString("users", ""), new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
			listview2.setAdapter(new Listview2Adapter(usersmap));
			((BaseAdapter)listview2.getAdapter()).notifyDataSetChanged();
		}
		Users.addChildEventListener(_Users_child_listener);
		// .info/connected is a Firebase location that reports true or false for this client's link
		// to the server. Each true re-registers onDisconnect, because the server runs those
		// operations once and then drops them.
		connectedRef = FirebaseDatabase.getInstance().getReference(".info/connected");
		connectedRef.addValueEventListener(new ValueEventListener() {
			@Override
			public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
				boolean connectedState = Boolean.TRUE.equals(dataSnapshot.getValue(Boolean.class));
				if (connectedState) {
					// User is online
					Users = FirebaseDatabase.getInstance().getReference("Users").child(data.getString("UID", "")); // Reference to the user's node in the database
					Users.child("Status").setValue("Online"); // Set the user's status to online
					
					Users.child("Status").onDisconnect().setValue("Offline"); // Set up a disconnect handler to set the user's status to offline
					
				}
			}

			@Override
			public void onCancelled(@NonNull DatabaseError databaseError) {
			}
		});
		recyclerview1.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		recyclerview1.setHasFixedSize(true);
		// Removes expired stories: an entry whose ExTime is below CheckTime has its StoryDB/<UID>
		// node deleted; e.g. ExTime 87,400,000 against CheckTime 90,000,000 is deleted, and the
		// StoryDB listener then reloads the strip.
		StoryDB.addListenerForSingleValueEvent(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot _dataSnapshot) {
				storymap = new ArrayList<>();
				try {
					GenericTypeIndicator<HashMap<String, Object>> _ind = new GenericTypeIndicator<HashMap<String, Object>>() {};
					for (DataSnapshot _data : _dataSnapshot.getChildren()) {
						HashMap<String, Object> _map = _data.getValue(_ind);
						storymap.add(_map);
					}
				}
				catch (Exception _e) {
					_e.printStackTrace();
				}
				// stime moves in step with the loop, so it indexes each story once.
				stime = 0;
				for(int _repeat24 = 0; _repeat24 < storymap.size(); _repeat24++) {
					if (CheckTime.getTimeInMillis() > Double.parseDouble(storymap.get((int)stime).get("ExTime").toString())) {
						StoryDB.child(storymap.get((int)stime).get("UID").toString()).removeValue();
					}
					stime++;
				}
				data.edit().putString("Vibes", new Gson().toJson(storymap)).commit();
				// The adapter reads this field: show it newest first, as the cached list was shown
				Collections.reverse(storymap);
				recyclerview1.setAdapter(new Recyclerview1Adapter(storymap));
			}
			@Override
			public void onCancelled(DatabaseError _databaseError) {
			}
		});
		// Wraps these views in round cards; see _addCardView for what happens to their parents.
		_addCardView(imageview49, 0, 360, 0, 0, true, "#e0e0e0");
		_addCardView(imageview51, 0, 360, 0, 0, true, "#e0e0e0");
		_addCardView(linear54, 0, 360, 0, 0, true, "#e0e0e0");
		// Rereads the users, lists them with the last key first and refreshes the "users" cache.
		Users.addListenerForSingleValueEvent(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot _dataSnapshot) {
				usersmap = new ArrayList<>();
				try {
					GenericTypeIndicator<HashMap<String, Object>> _ind = new GenericTypeIndicator<HashMap<String, Object>>() {};
					for (DataSnapshot _data : _dataSnapshot.getChildren()) {
						HashMap<String, Object> _map = _data.getValue(_ind);
						usersmap.add(_map);
					}
				}
				catch (Exception _e) {
					_e.printStackTrace();
				}
				Collections.reverse(usersmap);
				listview2.setAdapter(new Listview2Adapter(usersmap));
				((BaseAdapter)listview2.getAdapter()).notifyDataSetChanged();
				data.edit().putString("users", new Gson().toJson(usersmap)).commit();
			}
			@Override
			public void onCancelled(DatabaseError _databaseError) {
			}
		});
	}
	
	@Override
	protected void onActivityResult(int _requestCode, int _resultCode, Intent _data) {
		super.onActivityResult(_requestCode, _resultCode, _data);
		
		// Only REQ_CD_STORYFP is handled: the chosen images become file paths, and on RESULT_OK a
		// dialog lets the user add text or post the first image at once.
		switch (_requestCode) {
			case REQ_CD_STORYFP:
			ArrayList<String> _filePath = new ArrayList<>();
			if (_data != null) {
				// Several picks arrive in ClipData and a single pick in getData.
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
			if (_resultCode == Activity.RESULT_OK) {
				di.setTitle("Poster un vibes");
				di.setIcon(R.drawable.vibes);
				di.setMessage("      ");
				di.setPositiveButton("Ajouter Texte", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface _dialog, int _which) {
						ln.setAction(Intent.ACTION_VIEW);
						ln.setClass(getApplicationContext(), VibesActivity.class);
						ln.putExtra("link", _filePath.get(0));
						startActivity(ln);
					}
				});
				di.setNeutralButton("Poster", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface _dialog, int _which) {
						// Only the first chosen path is posted.
						Spath = _filePath.get(0);
						Sname =  Uri.parse(Spath).getLastPathSegment();
						// Deletes the user's current story entry by matching UID, so the new
						// upload replaces it.
						StoryDB.addListenerForSingleValueEvent(new ValueEventListener() {
							@Override
							public void onDataChange(DataSnapshot _dataSnapshot) {
								storymap = new ArrayList<>();
								try {
									GenericTypeIndicator<HashMap<String, Object>> _ind = new GenericTypeIndicator<HashMap<String, Object>>() {};
									for (DataSnapshot _data : _dataSnapshot.getChildren()) {
										HashMap<String, Object> _map = _data.getValue(_ind);
										storymap.add(_map);
									}
								}
								catch (Exception _e) {
									_e.printStackTrace();
								}
								snum = 0;
								for(int _repeat21 = 0; _repeat21 < storymap.size(); _repeat21++) {
									if (data.getString("UID", "").equals(storymap.get((int)snum).get("UID").toString())) {
										StoryDB.child(storymap.get((int)snum).get("UID").toString()).removeValue();
									}
									snum++;
								}
							}
							@Override
							public void onCancelled(DatabaseError _databaseError) {
							}
						});
						Story.child(Sname).putFile(Uri.fromFile(new File(Spath))).addOnFailureListener(_Story_failure_listener).addOnProgressListener(_Story_upload_progress_listener).continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() { 
							@Override
							public Task<Uri> then(Task<UploadTask.TaskSnapshot> task) throws Exception {
								return Story.child(Sname).getDownloadUrl();
							}}).addOnCompleteListener(_Story_upload_success_listener);
						// Shown right after the upload starts; the upload listener closes it.
						_Prog_Dialogue_show(true, "", "Chargement...");
					}
				});
				di.create().show();
			}
			break;
			
			default:
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Users and connectedRef were pointed elsewhere later, so their listeners are removed
		// where they were added. The ".info/connected" listener stays: it keeps the presence.
		_firebase.getReference("Users").removeEventListener(_Users_child_listener);
		_firebase.getReference("connectedRef").removeEventListener(_connectedRef_child_listener);
		Like.removeEventListener(_Like_child_listener);
		Post.removeEventListener(_Post_child_listener);
		SelfPost.removeEventListener(_SelfPost_child_listener);
		Notif.removeEventListener(_Notif_child_listener);
		StoryDB.removeEventListener(_StoryDB_child_listener);
		Update.removeEventListener(_Update_child_listener);
		chat_list.removeEventListener(_chat_list_child_listener);
		// Location updates are removed here too, for the case where no fix ever arrived.
		mob.removeUpdates(_mob_location_listener);
		gps.removeUpdates(_gps_location_listener);
		// Cancelling the timer drops any pending dialog close.
		_timer.cancel();
	}
	/**
	 * Empty, so the back key does nothing on this screen.
	 */
	@Override
	public void onBackPressed(){
	}
	public void ArabWare() {
	}
	
	/**
	 * Names homeico "image" for shared transitions and hides scroll bars on the main scroll views
	 * and lists.
	 */
	public void _MainUi() {
		_setTransitionName(homeico, "image");
		_removeScollBar(vscrollmain);
		_removeScollBar(hscroll1);
		_removeScollBar(recyclerview1);
		_removeScollBar(listviewPost);
	}
	
	/**
	 * Sets the shared element name and starts the activity with a scene transition; below API 21
	 * neither happens.
	 */
	public void _TransitionManager(final View _view, final String _trans, final Intent _intent) {
		if (Build.VERSION.SDK_INT >= 21) {
			_view.setTransitionName(_trans);
			startActivity(_intent, ActivityOptions.makeSceneTransitionAnimation(HomeActivity.this, _view, _trans).toBundle());
		}
	}
	
	
	public void _setTransitionName(final View _view, final String _string) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			_view.setTransitionName(_string);
		}
	}
	
	
	public void _removeScollBar(final View _view) {
		_view.setVerticalScrollBarEnabled(false);
		_view.setHorizontalScrollBarEnabled(false);
	}
	
	
	/**
	 * Sets the height in pixels on the view's current LayoutParams, which it must already have.
	 */
	public void _set_height(final View _view, final double _height) {
		_view.getLayoutParams().height = (int) _height;
		}
	
	
	/**
	 * Relative time for a post: under 60,000 ms shows seconds, under 3,600,000 minutes, under
	 * 86,400,000 hours, else days; e.g. 150,000 ms gives "2 min ago". Posts without Time keep
	 * their text.
	 */
	public void _Time(final double _pos, final TextView _txt) {
		if (postmap.get((int)_pos).containsKey("Time")) {
			postTime = Double.parseDouble(postmap.get((int)_pos).get("Time").toString());
			cal = Calendar.getInstance();
			difference = cal.getTimeInMillis() - postTime;
			if (difference < 60000) {
				_txt.setText(String.valueOf((long)(difference / 1000)).concat(" sec ago"));
			}
			else {
				if (difference < 3600000) {
					_txt.setText(String.valueOf((long)(difference / 60000)).concat(" min ago"));
				}
				else {
					if (difference < 86400000) {
						_txt.setText(String.valueOf((long)(difference / 3600000)).concat(" hour ago"));
					}
					else {
						_txt.setText(String.valueOf((long)(difference / 86400000)).concat(" day ago"));
					}
				}
			}
		}
	}
	
	
	/**
	 * One dialog is created on first show, indeterminate and not cancellable, and later calls only
	 * change its message; hiding when none exists does nothing.
	 */
	public void _Prog_Dialogue_show(final boolean _isShow, final String _t, final String _m) {
		if (_isShow == true){
			if (prog == null){
				prog = new ProgressDialog(this);
				prog.setMax(100);
				prog.setIndeterminate(true);
				prog.setCancelable(false);
				prog.setCanceledOnTouchOutside(false);
				}
			prog.setMessage(_m);
			prog.show();
			}
		else {
			if (prog != null) {
				prog.dismiss();
			}
		}
	}
	
	
	/**
	 * Reverse-geocodes to a city: on success strCity is the locality of the first address, on any
	 * exception a retry message, and when the list is null the previous value stays.
	 */
	public void _getLocation(final double _lat, final double _lng) {
		Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
			try {
			    List<Address> addresses = geocoder.getFromLocation(_lat, _lng, 1);
			    if (addresses != null) {
			        Address returnAddress = addresses.get(0);
			
			        StringBuilder strReturnedAddress = new StringBuilder("");
			        // This local StringBuilder hides the ville TextView field only inside this
			        // block; the setText after the try reaches the field.
			        StringBuilder ville = new StringBuilder("");
			        StringBuilder country = new StringBuilder("");
			        StringBuilder CountryCode = new StringBuilder("");
			        StringBuilder PostalCode = new StringBuilder("");
			        StringBuilder FeatureName = new StringBuilder("");
			        for (int i = 0; i <= returnAddress.getMaxAddressLineIndex(); i++) {
			            strReturnedAddress.append(returnAddress.getAddressLine(i));
			           ville.append(returnAddress.getLocality());
			           country.append(returnAddress.getAdminArea());
			           CountryCode.append(returnAddress.getCountryName());
			           PostalCode.append(returnAddress.getPostalCode());
			           FeatureName.append(returnAddress.getFeatureName());
			        }
			       strCity = ville.toString();
			    }
			} catch (Exception e) {
			   e.printStackTrace();
			   strCity = "Veuillez réactualiser la recherche";
			}
			ville.setText(strCity);
	}
	
	
	/**
	 * Short form of _Time for story tiles with the same thresholds; e.g. 7,200,000 ms gives "2h".
	 */
	public void _TimeStory(final double _pos, final TextView _txt) {
		if (storymap.get((int)_pos).containsKey("Time")) {
			posttimeStory = Double.parseDouble(storymap.get((int)_pos).get("Time").toString());
			cal = Calendar.getInstance();
			differencestory = cal.getTimeInMillis() - posttimeStory;
			if (differencestory < 60000) {
				_txt.setText(String.valueOf((long)(differencestory / 1000)).concat("sec"));
			}
			else {
				if (differencestory < 3600000) {
					_txt.setText(String.valueOf((long)(differencestory / 60000)).concat("min"));
				}
				else {
					if (differencestory < 86400000) {
						_txt.setText(String.valueOf((long)(differencestory / 3600000)).concat("h"));
					}
					else {
						_txt.setText(String.valueOf((long)(differencestory / 86400000)).concat("d"));
					}
				}
			}
		}
	}
	
	
	/**
	 * Top-to-bottom two-colour background; Color.parseColor throws on a bad hex string.
	 */
	public void _SetGradientView(final View _view, final String _ColorHexStart, final String _ColorHexEnd) {
		_view.setBackground (new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, 
new int[]{Color.parseColor(_ColorHexStart), Color.parseColor(_ColorHexEnd)}));
	}
	
	
	/**
	 * Unlike _set_height this calls requestLayout, so the new width applies on the next pass.
	 */
	public void _Width(final View _view, final double _width) {
		_view.getLayoutParams().width = (int) _width;
		_view.requestLayout();
	}
	
	
	/**
	 * SRC_IN keeps the icon's alpha and replaces its colour with the given one.
	 */
	public void _Icon_Colour(final ImageView _imageview, final String _hexColor) {
		_imageview.getDrawable().setColorFilter(Color.parseColor(_hexColor), PorterDuff.Mode.SRC_IN);
	}
	
	
	/**
	 * The shader spans x 0 to the text width and y 0 to the text size, e.g. 200 px by 48 px, so
	 * the colour runs diagonally across the words; CLAMP holds the end colours beyond that.
	 */
	public void _Gradient_Text_color(final TextView _tv, final String _c1, final String _c2) {
		String text = _tv.getText().toString();
		_tv.setText(text);
		float width = _tv.getPaint().measureText(_tv.getText().toString());
		Shader textShader=new LinearGradient(0, 0, width, _tv.getTextSize(), new int[]{Color.parseColor(_c1),Color.parseColor(_c2),}, null, Shader.TileMode.CLAMP);
		_tv.getPaint().setShader(textShader);
	}
	
	
	/**
	 * Corner radii go in pairs from top-left clockwise, so only the top-right and bottom-right
	 * corners are rounded; any exception is ignored.
	 */
	public void _Right_Radius(final View _view, final double _radius) {
		try{
		GradientDrawable shape = new GradientDrawable();
		shape.setColor(0xfffafafa);
		shape.setCornerRadii(new float[]{0, 0, (int)_radius, (int)_radius, (int)_radius, (int)_radius, 0, 0});
		_view.setBackground(shape);
		}
		catch(Exception e){}
	}
	
	
	/**
	 * Ascending order by the given key: both values are parsed as numbers and map1's is compared
	 * with map2's, e.g. 3 and 5 give -1 so 3 comes first; when either fails to parse, the text
	 * values are compared.
	 */
	public void _sort(final ArrayList<HashMap<String, Object>> _listMap, final String _key) {
		Collections.sort(_listMap, new Comparator<HashMap<String, Object>>() {
			@Override
			public int compare(HashMap<String, Object> _compareMap1, HashMap<String, Object> _compareMap2) {
				try {
					Double _count1 = Double.parseDouble(_compareMap2.get(_key).toString());
					Double _count2 = Double.parseDouble(_compareMap1.get(_key).toString());
					return _count2.compareTo(_count1);
				} catch (NumberFormatException __err) {
					return _compareMap1.get(_key).toString().compareTo(_compareMap2.get(_key).toString());
				}
			}
			});
	}
	
	
	/**
	 * Copies one field of json2 into a TextView; any error, such as a missing key, is ignored and
	 * the view keeps its text.
	 */
	public void _set(final TextView _tv, final String _i) {
		try {
			_tv.setText(json2.getString(_i));
		} catch (Exception e) {
			
		}
	}
	
	
	/**
	 * Parses the answer into json; on bad JSON the previous json stays.
	 */
	public void _create(final String _json) {
		try {
			json = new JSONObject(_json);
		} catch (Exception e) {
			
		}
	}
	
	
	/**
	 * Takes the named array from json; on failure jsonarray keeps its previous value, and it stays
	 * null before any success.
	 */
	public void _setUp(final String _name) {
		try {
			jsonarray = json.getJSONArray(_name);
		} catch (Exception e) {
			
		}
	}
	
	
	/**
	 * Moves json2 to the element at the position; an out-of-range position leaves json2 unchanged.
	 */
	public void _get(final double _position) {
		try {
			json2 = jsonarray.getJSONObject((int)_position);
		} catch (Exception e) {
			
		}
	}
	
	
	public void _InstallApkFromPath(final String _path) {
		try {
			if (Build.VERSION.SDK_INT>=24){
				Uri apkUri=FileProvider.getUriForFile(getApplicationContext(), getPackageName()+".provider",new File(_path));
				Intent intent=new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
				startActivity(intent); }
			else{
				Intent intent=new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(_path)), "application/vnd.android.package-archive");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent); }
			
			} catch (Exception e) {
			showMessage(e.toString());
		}
	}
	
	
	/**
	 * Wraps the view in a new CardView with the given margin, radius, elevations and colour, only
	 * when the parent is a LinearLayout, and the parent's other children are removed too. Once
	 * wrapped, the parent is the CardView, so a second call for the same view does nothing.
	 */
	public void _addCardView(final View _view, final double _space, final double _corner, final double _elevation, final double _maxElevation, final boolean _preventCornerOverlap, final String _color) {
		CardView c = new CardView(this);
		c.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		LinearLayout.LayoutParams cardViewParam = (LinearLayout.LayoutParams) c.getLayoutParams();
		cardViewParam.setMargins((int)_space, (int)_space, (int)_space, (int)_space);
		c.setLayoutParams(cardViewParam);
		c.setCardBackgroundColor(Color.parseColor(_color));
		c.setRadius((float)_corner);
		c.setCardElevation((float)_elevation);
		c.setMaxCardElevation((float)_maxElevation);
		c.setPreventCornerOverlap(_preventCornerOverlap);
		if (_view.getParent() instanceof LinearLayout) {
			LinearLayout LinearLayoutParent = (LinearLayout) _view.getParent();
			LinearLayoutParent.removeView(_view);
			LinearLayoutParent.removeAllViews();
			LinearLayoutParent.addView(c);
			c.addView(_view);
		}
		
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
	
	
	/**
	 * Inclusive range: min 1 and max 6 call nextInt(6) and add 1, giving 1 to 6.
	 */
	@Deprecated
	public int getRandom(int _min, int _max) {
		Random random = new Random();
		return random.nextInt(_max - _min + 1) + _min;
	}
	
	
	/**
	 * Only positions whose checked flag is true are returned, as doubles.
	 */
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
	
	
	/**
	 * Converts dp to px with the screen density, e.g. 10 dp at density 2.0 gives 20.0.
	 */
	@Deprecated
	public float getDip(int _input){
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, getResources().getDisplayMetrics());
	}
	
	
	@Deprecated
	public int getDisplayWidthPixels(){
		return getResources().getDisplayMetrics().widthPixels;
	}
	
	
	@Deprecated
	public int getDisplayHeightPixels(){
		return getResources().getDisplayMetrics().heightPixels;
	}
	public void _library(){
	}
	
	/**
	 * Rows read usersmap by position while getCount uses _data; every setAdapter call here passes
	 * usersmap itself, so both refer to the same list.
	 */
	public class Listview2Adapter extends BaseAdapter {
		ArrayList<HashMap<String, Object>> _data;
		public Listview2Adapter(ArrayList<HashMap<String, Object>> _arr) {
			_data = _arr;
		}
		@Override
		public int getCount() {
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
			LayoutInflater _inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View _view = _v;
			if (_view == null) {
				// A recycled row is reused as is, so each field below is set again or keeps the
				// previous user's value.
				_view = _inflater.inflate(R.layout.userss, null);
			}
			
			final LinearLayout linear1 = (LinearLayout) _view.findViewById(R.id.linear1);
			final CircleImageView circleimageview1 = (CircleImageView) _view.findViewById(R.id.circleimageview1);
			final TextView textviewname = (TextView) _view.findViewById(R.id.textviewname);
			final TextView distance = (TextView) _view.findViewById(R.id.distance);
			
			if (usersmap.get(_position).containsKey("Username")) {
				textviewname.setText(usersmap.get(_position).get("Username").toString());
			}
			if (usersmap.get(_position).containsKey("Gender")) {
				distance.setText(usersmap.get(_position).get("Gender").toString());
			}
			linear1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					// The own UID opens ProfileActivity; any other opens UsersprofileActivity with
					// that UID as SecUID.
					if (usersmap.get(_position).get("UID").toString().equals(data.getString("UID", ""))) {
						intent.setClass(getApplicationContext(), ProfileActivity.class);
						_TransitionManager(circleimageview1,"image", intent);
						}
					else {
						intent.setClass(getApplicationContext(), UsersprofileActivity.class);
						intent.putExtra("SecUID", usersmap.get(_position).get("UID").toString());
						_TransitionManager(circleimageview1,"image", intent);
					}
				}
			});
			textviewname.setBackground(new GradientDrawable()
			{
				public GradientDrawable getIns(int a, int b)
				{
					this.setCornerRadius(a);
					this.setColor(b);
					return this;
				}
			}.getIns(12, 0xff2196f3));
			// An empty ProfilePic shows the default image; without the key a recycled row keeps
			// its old picture.
			if (usersmap.get(_position).containsKey("ProfilePic")) {
				if (usersmap.get(_position).get("ProfilePic").toString().equals("")) {
					circleimageview1.setImageResource(R.drawable.deed_64);
				}
				else {
					Glide.with(getApplicationContext()).load(Uri.parse(usersmap.get(_position).get("ProfilePic").toString())).into(circleimageview1);
				}
			}
			
			return _view;
		}
	}
	
	/**
	 * Chat row: finds the other user by chat_id in user_list, shows name and picture, marks own
	 * messages as seen or unseen and formats the time.
	 */
	public class Listview3Adapter extends BaseAdapter {
		ArrayList<HashMap<String, Object>> _data;
		public Listview3Adapter(ArrayList<HashMap<String, Object>> _arr) {
			_data = _arr;
		}
		@Override
		public int getCount() {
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
			LayoutInflater _inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View _view = _v;
			if (_view == null) {
				_view = _inflater.inflate(R.layout.chat_list_item, null);
			}
			
			final LinearLayout linear1 = (LinearLayout) _view.findViewById(R.id.linear1);
			final CircleImageView circleimageview1 = (CircleImageView) _view.findViewById(R.id.circleimageview1);
			final LinearLayout linear2 = (LinearLayout) _view.findViewById(R.id.linear2);
			final LinearLayout linear4 = (LinearLayout) _view.findViewById(R.id.linear4);
			final LinearLayout linear3 = (LinearLayout) _view.findViewById(R.id.linear3);
			final TextView text_chat = (TextView) _view.findViewById(R.id.text_chat);
			final TextView text_time = (TextView) _view.findViewById(R.id.text_time);
			final ImageView imageview_seen = (ImageView) _view.findViewById(R.id.imageview_seen);
			final ImageView imageview_pic = (ImageView) _view.findViewById(R.id.imageview_pic);
			final TextView text_message = (TextView) _view.findViewById(R.id.text_message);
			
			chat_user = all_chats.get(_position).get("chat_id").toString();
			userIndex = 0;
			// Linear search over user_list; every match overwrites the row, so the last matching
			// user wins.
			for(int _repeat26 = 0; _repeat26 < user_list.size(); _repeat26++) {
				if (chat_user.equals(user_list.get((int)userIndex).get("UID").toString())) {
					chatuser_map = user_list.get((int)userIndex);
					text_chat.setText(chatuser_map.get("Username").toString());
					if (chatuser_map.containsKey("ProfilePic")) {
						Glide.with(getApplicationContext()).load(Uri.parse(chatuser_map.get("ProfilePic").toString())).into(circleimageview1);
					}
					else {
						circleimageview1.setImageResource(R.drawable.userico);
					}
				}
				userIndex++;
			}
			sender_id = all_chats.get(_position).get("UID").toString();
			if (sender_id.equals(data.getString("UID", ""))) {
				imageview_seen.setVisibility(View.VISIBLE);
				if (all_chats.get(_position).containsKey("seen")) {
					// Blue when seen is after time, e.g. seen 1500 and time 1000; grey otherwise,
					// and that case also adds to Notseen.
					if (Double.parseDouble(all_chats.get(_position).get("seen").toString()) > Double.parseDouble(all_chats.get(_position).get("time").toString())) {
						imageview_seen.setColorFilter(0xff2196f3, PorterDuff.Mode.MULTIPLY);
					}
					else {
						imageview_seen.setColorFilter(0xff9e9e9e, PorterDuff.Mode.MULTIPLY);
						Notseen.add("Notseen");
					}
				}
				else {
					imageview_seen.setColorFilter(0xff9e9e9e, PorterDuff.Mode.MULTIPLY);
				}
			}
			else {
				imageview_seen.setVisibility(View.GONE);
			}
			if (all_chats.get(_position).containsKey("text")) {
				text_message.setText(all_chats.get(_position).get("text").toString());
			}
			if (all_chats.get(_position).containsKey("time")) {
				cal.setTimeInMillis((long)(Double.parseDouble(all_chats.get(_position).get("time").toString())));
				// Reuses the shared cal field and formats day, short month, two-digit year and
				// 24-hour time in the default locale.
				text_time.setText(new SimpleDateFormat("dd MMM yy, HH:mm").format(cal.getTime()));
			}
			if (all_chats.get(_position).containsKey("image_url")) {
				if (all_chats.get(_position).get("image_url").toString().equals("")) {
					imageview_pic.setVisibility(View.GONE);
				}
				else {
					imageview_pic.setVisibility(View.VISIBLE);
				}
			}
			else {
				imageview_pic.setVisibility(View.GONE);
			}
			// A message with exactly this text is shown as a prompt to open the meeting place
			// instead.
			if (all_chats.get(_position).get("text").toString().equals("RDV SHARE Location 667")) {
				text_message.setText("Cliquez ici pour voir le lieu de RDV.");
			}
			// Stores the running Notseen count after each bind.
			data.edit().putString("notseen", String.valueOf(Notseen.size())).commit();
			return _view;
		}
	}
	
	/**
	 * Post row: styles the card, shows an image, a video thumbnail or a text block by PostType,
	 * reads the like count from the Like node, and wires the like, option, profile and detail
	 * clicks.
	 */
	public class ListviewPostAdapter extends BaseAdapter {
		ArrayList<HashMap<String, Object>> _data;
		public ListviewPostAdapter(ArrayList<HashMap<String, Object>> _arr) {
			_data = _arr;
		}
		@Override
		public int getCount() {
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
			LayoutInflater _inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View _view = _v;
			if (_view == null) {
				_view = _inflater.inflate(R.layout.post, null);
			}
			
			final LinearLayout Base = (LinearLayout) _view.findViewById(R.id.Base);
			final LinearLayout postdata = (LinearLayout) _view.findViewById(R.id.postdata);
			final LinearLayout linear6 = (LinearLayout) _view.findViewById(R.id.linear6);
			final LinearLayout linear7 = (LinearLayout) _view.findViewById(R.id.linear7);
			final ImageView Postimg = (ImageView) _view.findViewById(R.id.Postimg);
			final LinearLayout linear1 = (LinearLayout) _view.findViewById(R.id.linear1);
			final ImageView imageThumb = (ImageView) _view.findViewById(R.id.imageThumb);
			final TextView titre = (TextView) _view.findViewById(R.id.titre);
			final LinearLayout Txtbase = (LinearLayout) _view.findViewById(R.id.Txtbase);
			final LinearLayout linear9 = (LinearLayout) _view.findViewById(R.id.linear9);
			final LinearLayout linear8 = (LinearLayout) _view.findViewById(R.id.linear8);
			final LinearLayout linear10 = (LinearLayout) _view.findViewById(R.id.linear10);
			final ImageView imageviewlocation = (ImageView) _view.findViewById(R.id.imageviewlocation);
			final TextView ville = (TextView) _view.findViewById(R.id.ville);
			final ImageView imageviewtime = (ImageView) _view.findViewById(R.id.imageviewtime);
			final TextView textviewtime = (TextView) _view.findViewById(R.id.textviewtime);
			final ImageView imageviewpeople = (ImageView) _view.findViewById(R.id.imageviewpeople);
			final TextView participants = (TextView) _view.findViewById(R.id.participants);
			final ImageView verifiedimg = (ImageView) _view.findViewById(R.id.verifiedimg);
			final CircleImageView userimg = (CircleImageView) _view.findViewById(R.id.userimg);
			final LinearLayout likecomshabase = (LinearLayout) _view.findViewById(R.id.likecomshabase);
			final LinearLayout Likebtn = (LinearLayout) _view.findViewById(R.id.Likebtn);
			final ImageView optionbtn = (ImageView) _view.findViewById(R.id.optionbtn);
			final ImageView Likeimg = (ImageView) _view.findViewById(R.id.Likeimg);
			final TextView Likecount = (TextView) _view.findViewById(R.id.Likecount);
			
			Base.setBackground(new GradientDrawable()
			{
				public GradientDrawable getIns(int a, int c, int d, int e)
				{
					this.setCornerRadius(a);
					this.setStroke(c, d);
					this.setColor(e);
					return this;
				}
			}.getIns(21, 2, 0xffe0e0e0, 0xffffffff));
			// On a fresh row these wrap the images in rounded cards; on a recycled row the images
			// already sit in cards and the calls do nothing.
			_addCardView(Postimg, 0, 21, 0, 0, true, "#ffffff");
			_addCardView(imageThumb, 0, 21, 0, 0, true, "#ffffff");
			_Icon_Colour(imageviewtime, "#9c27b0");
			_Icon_Colour(imageviewlocation, "#9c27b0");
			_Icon_Colour(imageviewpeople, "#9c27b0");
			// Owners get the option button in place of the like icon.
			if (postmap.get(_position).get("UID").toString().equals(data.getString("UID", ""))) {
				optionbtn.setVisibility(View.VISIBLE);
				Likeimg.setVisibility(View.GONE);
			}
			else {
				optionbtn.setVisibility(View.GONE);
				Likeimg.setVisibility(View.VISIBLE);
			}
			if (postmap.get(_position).containsKey("Ville")) {
				ville.setText(postmap.get(_position).get("Ville").toString());
			}
			if (postmap.get(_position).containsKey("Titre")) {
				titre.setText(postmap.get(_position).get("Titre").toString().toUpperCase());
			}
			if (postmap.get(_position).containsKey("ProfilePic")) {
				Glide.with(getApplicationContext()).load(Uri.parse(postmap.get(_position).get("ProfilePic").toString())).into(userimg);
			}
			if (postmap.get(_position).containsKey("Date")) {
				// Shown as Date, " à ", Heure, ":", Minute; Heure and Minute must exist whenever
				// Date does.
				textviewtime.setText(postmap.get(_position).get("Date").toString().concat(" à ".concat(postmap.get(_position).get("Heure").toString().concat(":".concat(postmap.get(_position).get("Minute").toString())))));
			}
			if (postmap.get(_position).containsKey("Verified")) {
				if (postmap.get(_position).get("Verified").toString().equals("True")) {
					verifiedimg.setVisibility(View.VISIBLE);
				}
				else {
					verifiedimg.setVisibility(View.GONE);
				}
			}
			// PostType must be present. Image and Video show their media only when the URL key
			// exists, and Text gives the text block a fixed height and hides both media views.
			if (postmap.get(_position).get("PostType").toString().equals("Image")) {
				if (postmap.get(_position).containsKey("PostImage")) {
					linear1.setVisibility(View.GONE);
					Postimg.setVisibility(View.VISIBLE);
					Glide.with(getApplicationContext()).load(Uri.parse(postmap.get(_position).get("PostImage").toString())).into(Postimg);
					Postimg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View _view) {
							intent.setClass(getApplicationContext(), ImgviewActivity.class);
							HomeTp.edit().putString("SUrl", postmap.get(_position).get("PostImage").toString()).commit();
							HomeTp.edit().putString("SImage", postmap.get(_position).get("ProfilePic").toString()).commit();
							HomeTp.edit().putString("SName", postmap.get(_position).get("Username").toString()).commit();
							HomeTp.edit().putString("STime", postmap.get(_position).get("Date").toString()).commit();
							HomeTp.edit().putString("SVerify", postmap.get(_position).get("Verified").toString()).commit();
							_TransitionManager(userimg,"image", intent);
						}
					});
				}
			}
			if (postmap.get(_position).get("PostType").toString().equals("Video")) {
				if (postmap.get(_position).containsKey("VideoThumb")) {
					Postimg.setVisibility(View.GONE);
					linear1.setVisibility(View.VISIBLE);
					Glide.with(getApplicationContext()).load(Uri.parse(postmap.get(_position).get("VideoThumb").toString())).into(imageThumb);
					imageThumb.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View _view) {
							intent.setClass(getApplicationContext(), VidviewActivity.class);
							HomeTp.edit().putString("SUrl", postmap.get(_position).get("Video").toString()).commit();
							HomeTp.edit().putString("SImage", postmap.get(_position).get("ProfilePic").toString()).commit();
							HomeTp.edit().putString("SName", postmap.get(_position).get("Username").toString()).commit();
							HomeTp.edit().putString("STime", postmap.get(_position).get("Date").toString()).commit();
							HomeTp.edit().putString("SVerify", postmap.get(_position).get("Verified").toString()).commit();
							_TransitionManager(userimg,"image", intent);
						}
					});
				}
			}
			if (postmap.get(_position).get("PostType").toString().equals("Text")) {
				_set_height(Txtbase, SketchwareUtil.getDip(getApplicationContext(), 310));
				Txtbase.setGravity(Gravity.CENTER);
				Postimg.setVisibility(View.GONE);
				linear1.setVisibility(View.GONE);
				Txtbase.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View _view) {
						
					}
				});
			}
			// Each bind reads the whole Like node and finds the entry holding this post's Pushkey
			// as a key; every "True" value in it counts, e.g. {uidA: True, uidB: False, Pushkey:
			// PostID} gives 1 Like.
			Like.addListenerForSingleValueEvent(new ValueEventListener() {
				@Override
				public void onDataChange(DataSnapshot _dataSnapshot) {
					lm_like = new ArrayList<>();
					try {
						GenericTypeIndicator<HashMap<String, Object>> _ind = new GenericTypeIndicator<HashMap<String, Object>>() {};
						for (DataSnapshot _data : _dataSnapshot.getChildren()) {
							HashMap<String, Object> _map = _data.getValue(_ind);
							lm_like.add(_map);
						}
					}
					catch (Exception _e) {
						_e.printStackTrace();
					}
					// Stays at 0 until a matching entry with at least one "True" value is found.
					Likecount.setText("0".concat(" Likes"));
					map_like.clear();
					ls_like.clear();
					num_like = 0;
					for(int _repeat215 = 0; _repeat215 < lm_like.size(); _repeat215++) {
						if (lm_like.get((int)num_like).containsKey(postmap.get(_position).get("Pushkey").toString())) {
							map_like = lm_like.get((int)num_like);
							SketchwareUtil.getAllKeysFromMap(map_like, ls_like);
							likes = 0;
							n_ls_like = 0;
							// heart_outline1 when the user's value is "True", postico_2 when the
							// user has no key, and a "False" value leaves the image as it was.
							if (map_like.containsKey(data.getString("UID", "")) && map_like.get(data.getString("UID", "")).toString().equals("True")) {
								Likeimg.setImageResource(R.drawable.heart_outline1);
							}
							for(int _repeat8 = 0; _repeat8 < ls_like.size(); _repeat8++) {
								if (map_like.get(ls_like.get((int)n_ls_like)).toString().equals("True")) {
									likes = likes + 1;
									Likecount.setText(String.valueOf((long)(likes)).concat(" Likes"));
								}
								n_ls_like++;
							}
							if (!map_like.containsKey(data.getString("UID", ""))) {
								Likeimg.setImageResource(R.drawable.postico_2);
							}
						}
						num_like++;
					}
				}
				@Override
				public void onCancelled(DatabaseError _databaseError) {
				}
			});
			// A tap recounts from the server, then flips the user's value: "True" becomes "False"
			// with one like less, "False" or absent becomes "True" with one more; e.g. 4 likes and
			// a "True" value give 3.
			Likebtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					Like.addListenerForSingleValueEvent(new ValueEventListener() {
						@Override
						public void onDataChange(DataSnapshot _dataSnapshot) {
							lm_like = new ArrayList<>();
							try {
								GenericTypeIndicator<HashMap<String, Object>> _ind = new GenericTypeIndicator<HashMap<String, Object>>() {};
								for (DataSnapshot _data : _dataSnapshot.getChildren()) {
									HashMap<String, Object> _map = _data.getValue(_ind);
									lm_like.add(_map);
								}
							}
							catch (Exception _e) {
								_e.printStackTrace();
							}
							num_like = 0;
							for(int _repeat168 = 0; _repeat168 < lm_like.size(); _repeat168++) {
								// Only a Like entry that already holds this post's Pushkey key is
								// updated; the loop writes nothing otherwise.
								if (lm_like.get((int)num_like).containsKey(postmap.get(_position).get("Pushkey").toString())) {
									map_like = lm_like.get((int)num_like);
									SketchwareUtil.getAllKeysFromMap(map_like, ls_like);
									likes = 0;
									n_ls_like = 0;
									for(int _repeat10 = 0; _repeat10 < ls_like.size(); _repeat10++) {
										if (map_like.get(ls_like.get((int)n_ls_like)).toString().equals("True")) {
											likes = likes + 1;
										}
										n_ls_like++;
									}
									if (map_like.containsKey(data.getString("UID", ""))) {
										if (map_like.get(data.getString("UID", "")).toString().equals("True")) {
											put_like.put(data.getString("UID", ""), "False");
											// The Pushkey key marked "PostID" goes with every
											// change, so the entry is found again by containsKey.
											put_like.put(postmap.get(_position).get("Pushkey").toString(), "PostID");
											Like.child(postmap.get(_position).get("Pushkey").toString()).updateChildren(put_like);
											likes = likes - 1;
											Likecount.setText(String.valueOf((long)(likes)).concat(" Likes"));
											Likeimg.setImageResource(R.drawable.postico_2);
										}
										else {
											if (map_like.get(data.getString("UID", "")).toString().equals("False")) {
												Likeimg.setImageResource(R.drawable.heart_outline1);
												put_like.put(data.getString("UID", ""), "True");
												put_like.put(postmap.get(_position).get("Pushkey").toString(), "PostID");
												Like.child(postmap.get(_position).get("Pushkey").toString()).updateChildren(put_like);
												likes = likes + 1;
												Likecount.setText(String.valueOf((long)(likes)).concat(" Likes"));
											}
										}
									}
									else {
										Likeimg.setImageResource(R.drawable.heart_outline1);
										put_like.put(data.getString("UID", ""), "True");
										put_like.put(postmap.get(_position).get("Pushkey").toString(), "PostID");
										Like.child(postmap.get(_position).get("Pushkey").toString()).updateChildren(put_like);
										likes = likes + 1;
										Likecount.setText(String.valueOf((long)(likes)).concat(" Likes"));
									}
								}
								num_like++;
							}
							// Cleared so the next tap starts from an empty update map.
							put_like.clear();
						}
						@Override
						public void onCancelled(DatabaseError _databaseError) {
						}
					});
				}
			});
			optionbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					// The sheet opens only for the post's owner; Edit and Pin only show a toast.
					if (postmap.get(_position).get("UID").toString().equals(data.getString("UID", ""))) {
						final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(HomeActivity.this);
						bottomSheetDialog.setCancelable(true);
						View sheetView = getLayoutInflater().inflate(R.layout.postoption, null);
						bottomSheetDialog.setContentView(sheetView);
						View bottomSheet = bottomSheetDialog.getWindow().findViewById(R.id.design_bottom_sheet);
						bottomSheet.setBackgroundResource(android.R.color.transparent);
						final TextView t1 = (TextView) sheetView.findViewById(R.id.t1);
						final TextView t2 = (TextView) sheetView.findViewById(R.id.t2);
						final TextView t3 = (TextView) sheetView.findViewById(R.id.t3);
						final ImageView i1 = (ImageView) sheetView.findViewById(R.id.i1);
						final ImageView i2 = (ImageView) sheetView.findViewById(R.id.i2);
						final ImageView i3 = (ImageView) sheetView.findViewById(R.id.i3);
						final LinearLayout B = (LinearLayout) sheetView.findViewById(R.id.B);
						final LinearLayout OB = (LinearLayout) sheetView.findViewById(R.id.OB);
						final LinearLayout l1 = (LinearLayout) sheetView.findViewById(R.id.l1);
						final LinearLayout l2 = (LinearLayout) sheetView.findViewById(R.id.l2);
						final LinearLayout l3 = (LinearLayout) sheetView.findViewById(R.id.l3);
						l1.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View _view) {
								SketchwareUtil.showMessage(getApplicationContext(), "Edit Post Clicked");
								bottomSheetDialog.dismiss();
							}
						});
						l2.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View _view) {
								// Deletes the Storage files by their URLs, then the Like, SelfPost
								// and Post children; removing the Post child also makes the Post
								// listener reload the list.
								_Prog_Dialogue_show(true, "", "Removing Post...");
								if (postmap.get(_position).get("PostType").toString().equals("Image")) {
									_firebase_storage.getReferenceFromUrl(postmap.get(_position).get("PostImage").toString()).delete().addOnSuccessListener(_PostImage_delete_success_listener).addOnFailureListener(_PostImage_failure_listener);
								}
								if (postmap.get(_position).get("PostType").toString().equals("Video")) {
									_firebase_storage.getReferenceFromUrl(postmap.get(_position).get("VideoThumb").toString()).delete().addOnSuccessListener(_VideoThumb_delete_success_listener).addOnFailureListener(_VideoThumb_failure_listener);
									_firebase_storage.getReferenceFromUrl(postmap.get(_position).get("Video").toString()).delete().addOnSuccessListener(_PostVideo_delete_success_listener).addOnFailureListener(_PostVideo_failure_listener);
								}
								Like.child(postmap.get(_position).get("Pushkey").toString()).removeValue();
								SelfPost.child(postmap.get(_position).get("Pushkey").toString()).removeValue();
								Post.child(postmap.get(_position).get("Pushkey").toString()).removeValue();
								// Removes the row locally at once; _position is the index captured
								// when the row was bound.
								postmap.remove(_position);
								((BaseAdapter)listviewPost.getAdapter()).notifyDataSetChanged();
								closeTask = new TimerTask() {
									@Override
									public void run() {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												_Prog_Dialogue_show(false, "", "");
												SketchwareUtil.showMessage(getApplicationContext(), "Post Removed");
												bottomSheetDialog.dismiss();
											}
										});
									}
								};
								_timer.schedule(closeTask, 1000);
							}
						});
						l3.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View _view) {
								SketchwareUtil.showMessage(getApplicationContext(), "Pin Clicked");
								bottomSheetDialog.dismiss();
							}
						});
						B.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View _view) {
								bottomSheetDialog.dismiss();
							}
						});
						bottomSheetDialog.show();
					}
				}
			});
			userimg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					if (postmap.get(_position).get("UID").toString().equals(data.getString("UID", ""))) {
						intent.setClass(getApplicationContext(), ProfileActivity.class);
						_TransitionManager(userimg,"image", intent);
						}
					else {
						intent.setClass(getApplicationContext(), UsersprofileActivity.class);
						intent.putExtra("SecUID", postmap.get(_position).get("UID").toString());
						_TransitionManager(userimg,"image", intent);
					}
				}
			});
			// Comment holds a JSON array as a string; e.g. 3 comments and Participants "10" show
			// "3/10".
			if (postmap.get(_position).containsKey("Comment")) {
				commentcount = new Gson().fromJson(postmap.get(_position).get("Comment").toString(), new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
				participants.setText(String.valueOf(commentcount.size()).concat("/".concat(postmap.get(_position).get("Participants").toString())));
			}
			else {
				participants.setText("0/0");
			}
			// Opens CommentActivity with the post's fields; each key read here must exist or
			// toString throws, and Text posts put no PImage.
			Base.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					if (postmap.get(_position).containsKey("Comment")) {
						commentcount = new Gson().fromJson(postmap.get(_position).get("Comment").toString(), new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
					}
					else {
						commentcount = new ArrayList<>();
					}
					intent.setClass(getApplicationContext(), CommentActivity.class);
					intent.putExtra("PUsername", postmap.get(_position).get("Username").toString());
					intent.putExtra("PProfilepic", postmap.get(_position).get("ProfilePic").toString());
					intent.putExtra("Titre", postmap.get(_position).get("Titre").toString());
					intent.putExtra("Description", postmap.get(_position).get("Description").toString());
					intent.putExtra("Pushkey", postmap.get(_position).get("Pushkey").toString());
					intent.putExtra("Verified", postmap.get(_position).get("Verified").toString());
					intent.putExtra("Date", postmap.get(_position).get("Date").toString());
					intent.putExtra("Heure", postmap.get(_position).get("Heure").toString());
					intent.putExtra("Minute", postmap.get(_position).get("Minute").toString());
					intent.putExtra("Ville", postmap.get(_position).get("Ville").toString());
					intent.putExtra("Participants", postmap.get(_position).get("Participants").toString());
					intent.putExtra("Commentcount", String.valueOf(commentcount.size()));
					intent.putExtra("Conditions", postmap.get(_position).get("Conditions").toString());
					intent.putExtra("uid", postmap.get(_position).get("UID").toString());
					if (postmap.get(_position).get("PostType").toString().equals("Image")) {
						intent.putExtra("PImage", postmap.get(_position).get("PostImage").toString());
						intent.putExtra("Type", "Image");
					}
					if (postmap.get(_position).get("PostType").toString().equals("Video")) {
						intent.putExtra("PImage", postmap.get(_position).get("VideoThumb").toString());
						intent.putExtra("Type", "Video");
					}
					if (postmap.get(_position).get("PostType").toString().equals("Text")) {
						intent.putExtra("Type", "Text");
					}
					if (postmap.get(_position).containsKey("Comment")) {
						commentmap = new Gson().fromJson(postmap.get(_position).get("Comment").toString(), new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
						intent.putExtra("Comments", new Gson().toJson(commentmap));
					}
					intent.putExtra("Lat", postmap.get(_position).get("Lat").toString());
					intent.putExtra("Lng", postmap.get(_position).get("Lng").toString());
					startActivity(intent);
				}
			});
			
			return _view;
		}
	}
	
	/**
	 * Story tile adapter: rows read storymap by position and getItemCount uses _data; every
	 * setAdapter call here passes storymap.
	 */
	public class Recyclerview1Adapter extends RecyclerView.Adapter<Recyclerview1Adapter.ViewHolder> {
		
		ArrayList<HashMap<String, Object>> _data;
		
		public Recyclerview1Adapter(ArrayList<HashMap<String, Object>> _arr) {
			_data = _arr;
		}
		
		@Override
		public ViewHolder onCreateViewHolder(ViewGroup _viewGroup, int _viewType) {
			LayoutInflater _inflater = (LayoutInflater)getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent, so layout params are set by hand here and set again in
			// onBindViewHolder.
			View _v = _inflater.inflate(R.layout.story, null);
			RecyclerView.LayoutParams _lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			_v.setLayoutParams(_lp);
			return new ViewHolder(_v);
		}
		
		@Override
		public void onBindViewHolder(ViewHolder _holder, final int _position) {
			View _view = _holder.itemView;
			
			final RelativeLayout linear1 = (RelativeLayout) _view.findViewById(R.id.linear1);
			final CardView cardviewing = (CardView) _view.findViewById(R.id.cardviewing);
			final LinearLayout linearoverlay = (LinearLayout) _view.findViewById(R.id.linearoverlay);
			final ImageView storyimg = (ImageView) _view.findViewById(R.id.storyimg);
			final LinearLayout linearov3 = (LinearLayout) _view.findViewById(R.id.linearov3);
			final LinearLayout linearov2 = (LinearLayout) _view.findViewById(R.id.linearov2);
			final TextView username = (TextView) _view.findViewById(R.id.username);
			final CircleImageView userimg = (CircleImageView) _view.findViewById(R.id.userimg);
			final LinearLayout linearov1 = (LinearLayout) _view.findViewById(R.id.linearov1);
			final ImageView verifyimg = (ImageView) _view.findViewById(R.id.verifyimg);
			final TextView timetxt = (TextView) _view.findViewById(R.id.timetxt);
			
			_view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			if (storymap.get(_position).containsKey("Username")) {
				username.setText(storymap.get(_position).get("Username").toString());
			}
			if (storymap.get(_position).containsKey("ProfilePic")) {
				Glide.with(getApplicationContext()).load(Uri.parse(storymap.get(_position).get("ProfilePic").toString())).into(userimg);
			}
			if (storymap.get(_position).containsKey("StoryImg")) {
				Glide.with(getApplicationContext()).load(Uri.parse(storymap.get(_position).get("StoryImg").toString())).into(storyimg);
			}
			// Verify "True" shows the badge; other values hide it but keep its space.
			if (storymap.get(_position).containsKey("Verify")) {
				if (storymap.get(_position).get("Verify").toString().equals("True")) {
					verifyimg.setVisibility(View.VISIBLE);
				}
				else {
					verifyimg.setVisibility(View.INVISIBLE);
				}
			}
			_TimeStory(_position, timetxt);
			storyimg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					intent.setClass(getApplicationContext(), StoryviewActivity.class);
					// Passes the tile's index in storymap's current order, as a string.
					intent.putExtra("Position", String.valueOf(_position));
					_TransitionManager(storyimg,"image", intent);
				}
			});
		}
		
		@Override
		public int getItemCount() {
			return _data.size();
		}
		
		/**
		 * Holds no view references; onBindViewHolder looks the views up on every bind.
		 */
		public class ViewHolder extends RecyclerView.ViewHolder {
			public ViewHolder(View v) {
				super(v);
			}
		}
	}
}
