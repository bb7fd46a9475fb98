/*
 * Lets a user take or pick an avatar picture, crops it to a square and uploads it. The camera
 * capture, the first frame of a picked GIF and the crop result are all written to the single file
 * at mBufferPath. uploadTouXiangFromLocal sends that file and deletes it on success or failure.
 * Whether the intents are started from the fragment or the activity decides which onActivityResult
 * receives the three request codes. After a successful upload, the cached old avatar named in
 * SharedPreferences is deleted, the new URL is stored in AppData and the image view is reloaded.
 */
package com.ralrarix.soccermaster.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ralrarix.soccermaster.AppContext;
import com.ralrarix.soccermaster.AppData;
import com.ralrarix.soccermaster.R;
import com.ralrarix.soccermaster.bean.UserfaceBean;
import com.ralrarix.soccermaster.utils.network.HttpListener;
import com.ralrarix.soccermaster.utils.network.MultipartEntity;
import com.ralrarix.soccermaster.utils.network.VolleyUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**上传图片的工具类
 */
public class UploadPictureUtil {
	
	/**
	 * Also passed to VolleyUtil as the tag of the upload request.
	 */
	private static final String TAG = "UploadPictureUtil";
	
	/**选择从系统相册获取*/
	public static final int REQUEST_TOUXIANG_SELECT_PHOTO = 101;
	/**选择拍照*/
	public static final int REQUEST_TOUXIANG_TAKE_PHOTO = 102;
	/**处理完之后的操作*/
	public static final int REQUEST_TOUXIANG_CLIP_PHOTO = 103;
	
	/**头像的保存路径*/
	public String mBufferPath = new File(Environment.getExternalStorageDirectory(), "ktouxiang.jpg").toString();
	/**
	 * Reloaded from the URL held in AppData after a successful upload.
	 */
	private ImageView mUserAvatar;
	private Activity mContextActivity;
	/**保存头像的SharedPreferences名字*/
	public static final String PREFERENCE_NAME_TOUXIANG = "TouXiangObject";
	/**头像的文件夹名字*/
	public static final String IMAGE_CACHE_FOLDER_TOUXIANG = "touxiang";
	/**是否调用Fragment里面的Activity方法*/
	public boolean isFragment = false;
	/**
	 * Set only by the fragment constructor; in every other case isFragment stays false and this
	 * stays null.
	 */
	private Fragment fragment;
	
	/**@param contextActivity 上下文
	 * @param userAvatar 显示头像
	 */
	public UploadPictureUtil(Activity contextActivity,ImageView userAvatar){
		this.mContextActivity = contextActivity;
		this.mUserAvatar = userAvatar;
	}
	
	/**@param mFragment 调用Fragment中的方法
	 * @param contextActivity 上下文
	 * @param userAvatar 显示头像
	 */
	public UploadPictureUtil(Fragment mFragment,Activity contextActivity,ImageView userAvatar){
		this.fragment = mFragment;
		// When a fragment starts an activity for result, Android delivers the result to that
		// fragment's onActivityResult rather than only to the activity.
		isFragment = true;
		this.mContextActivity = contextActivity;
		this.mUserAvatar = userAvatar;
	}
	
	/**点击事件对应的dialog
	 */
	public void showPickDialog() {
		final AlertDialog dlg = new AlertDialog.Builder(mContextActivity)
				.create();
		// The dialog is shown before setContentView so that the custom layout replaces the default
		// AlertDialog content, which is installed when the dialog is shown.
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.user_center_take_photo_dialog);
		
		/** 拍照或选择相册图片的点击事件
		 */
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.tv_dialog_take_photo:
					dlg.dismiss();
					// EXTRA_OUTPUT tells the camera to write the full image to mBufferPath,
					// overwriting any earlier buffer, instead of returning only a thumbnail in the
					// result.
					Intent intentTakePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intentTakePhoto.putExtra(
							MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(mBufferPath)));
					if (isFragment) {
						fragment.startActivityForResult(intentTakePhoto,
								REQUEST_TOUXIANG_TAKE_PHOTO);
					} else {
						mContextActivity.startActivityForResult(intentTakePhoto,
								REQUEST_TOUXIANG_TAKE_PHOTO);
					}
					break;
				case R.id.tv_dialog_select_photo: // 选择相册图片
					dlg.dismiss();
					// ACTION_PICK on the external images table returns a content Uri for the
					// chosen picture.
					Intent intentSelectPhoto = new Intent(Intent.ACTION_PICK);
					intentSelectPhoto.setDataAndType(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							"image/*");
					if (isFragment) {
						fragment.startActivityForResult(intentSelectPhoto,
								REQUEST_TOUXIANG_SELECT_PHOTO);
					} else {
						mContextActivity.startActivityForResult(intentSelectPhoto,
								REQUEST_TOUXIANG_SELECT_PHOTO);
					}
					break;
				default:
					break;
				}
			}
		};

		TextView tvTakePhoto = (TextView) window
				.findViewById(R.id.tv_dialog_take_photo);
		TextView tvSelectPhoto = (TextView) window
				.findViewById(R.id.tv_dialog_select_photo);
		tvTakePhoto.setOnClickListener(listener);
		tvSelectPhoto.setOnClickListener(listener);
	}
	
	
	/** 根据路径复制图片
	 * @param destPath 保存的地址
	 * @param srcPath 图片的原地址
	 */
	public void saveFile(String destPath, String srcPath) {

		// A source that does not exist leaves the destination untouched and throws nothing; any
		// I/O error is only printed.
		InputStream is = null;
		FileOutputStream fos = null;
		try {

			final File file = new File(srcPath);

			if (file.exists()) {
				is = new FileInputStream(file);
				fos = new FileOutputStream(destPath);

				// Only byteCount bytes are written per read, so a last partial chunk is not padded
				// with stale buffer bytes.
				byte[] buffer = new byte[1024];
				int byteCount = 0;
				while ((byteCount = is.read(buffer)) != -1) {
					fos.write(buffer, 0, byteCount);
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();

		} finally {
			// Both streams are closed separately so that a failure closing one still lets the
			// other close.
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	
	/**裁剪头像界面
	 * @param tmpUri
	 */
	public void startPhotoZoom(Uri tmpUri) {
		
		// The path is resolved only to detect the image type; the crop intent itself receives a
		// Uri.
		String sourltPath = getAbsolutePathFromUri(tmpUri);
		if(sourltPath!=null){
			String picType = getImageType(sourltPath);
			// Only when the decoded MIME type is image/gif is the Uri swapped for a file Uri of
			// the first frame; if extraction fails or the file is missing, the original Uri is
			// kept.
			if ("image/gif".equals(picType)) {   //判断GIF动画图
				//选取GIF第0帧， 将第0帧保持为JPEG
				String frame0File = createZeroFrameIfGif(sourltPath);
				if(frame0File!=null){
					File frameFile = new File(frame0File);
					if(frameFile.exists()){
						tmpUri = Uri.fromFile(frameFile);
					}
				}
			}
		}
		
		// The crop asks for a 1:1 aspect ratio and a 150x150 output, and return-data puts the
		// bitmap in the result extras under "data", which saveAfterCrop reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(tmpUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		
		if (isFragment) {
			fragment.startActivityForResult(intent, REQUEST_TOUXIANG_CLIP_PHOTO);
		} else {
			mContextActivity.startActivityForResult(intent, REQUEST_TOUXIANG_CLIP_PHOTO);
		}
	}
	
	
    /**取得Uri路径的绝对值
     * @param uri
     * @return 绝对路径
     */
    public String getAbsolutePathFromUri(Uri uri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            // This queries the DATA column; if the query returns null, the Uri's own path is used,
            // and any exception yields null.
            cursor = mContextActivity.getContentResolver().query(uri, proj, null, null, null);
            if (cursor != null) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                // Reads the path from the first row of the result.
                cursor.moveToFirst();
                return cursor.getString(column_index);
            } else {
                return uri.getPath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
    
    /**取得图片路径的图片类型
     * @param imgPath 图片的路径
     * [@return 图片类型 image/gif image/jpeg image/png]
     */
    public String getImageType(String imgPath) {

		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Only the header is decoded, so no pixel memory is allocated; outMimeType stays null when
		// the file cannot be decoded.
		opts.inJustDecodeBounds = true; // 只解码出宽度，高度等信息
		BitmapFactory.decodeFile(imgPath, opts);
		return opts.outMimeType;
	}
    
   
	  
	/**
	 * 将GIF第0帧保存为JPEG，保存路径为mBufferPath
	 * @param filePath		图片GIF路径
	 * @return				无法取得GIF宽高时返回null，
	 * 						否则返回第0帧文件路径
	 */
	public String createZeroFrameIfGif(String filePath){
		int picWidth = 0;
    	int picHeigth = 0;
    	Bitmap bitmapZero = null;
    	// Movie.decodeFile returns null for undecodable files; width and height then stay 0 and
    	// the method returns null.
    	Movie movie= Movie.decodeFile(filePath);
    	if(movie!=null){
    		movie.setTime(0);
    		picWidth = movie.width();
        	picHeigth = movie.height();
    	}
    	String frameZeroPath = null;
    	if(picWidth > 0 && picHeigth > 0){
    		FileOutputStream fos = null;
    		try{
    			// The frame at time 0 is drawn into an ARGB_8888 bitmap the size of the movie,
    			// then saved as a quality-70 JPEG over the buffer file.
    			bitmapZero=Bitmap.createBitmap(picWidth, picHeigth, Bitmap.Config.ARGB_8888);
        		Canvas canvas=new Canvas(bitmapZero);
        		movie.draw(canvas, 0, 0);
        		fos = new FileOutputStream(mBufferPath);
        		bitmapZero.compress(Bitmap.CompressFormat.JPEG, 70, fos);
    		}catch (Exception e) {
    			e.printStackTrace();
    		}finally{
    			try {
    				if(fos!=null){
    					fos.close();
    				}
    			} catch (Exception e2) {
    				e2.printStackTrace();
    			}
    			
    			// The bitmap is recycled once it has been written, since nothing else keeps a
    			// reference to it.
    			if(null != bitmapZero && !bitmapZero.isRecycled()){
    				bitmapZero.recycle();
    			}
    		}
    		frameZeroPath =  mBufferPath;
    	}
    	return frameZeroPath;
	}
    
    /**裁剪结束的时候
     * @param picdata
     */
	public void saveAfterCrop(Intent picdata){
		// With no extras, nothing is written and the buffer keeps whatever it held before.
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = null;
			FileOutputStream fos = null;
			try {
				// The bitmap returned by the crop under "data" is saved as a quality-70 JPEG over
				// the buffer file.
				photo = extras.getParcelable("data");
				fos = new FileOutputStream(mBufferPath);
				photo.compress(Bitmap.CompressFormat.JPEG, 70, fos);
				fos.flush();
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (null != photo && !photo.isRecycled()) {
					photo.recycle();
				}
				if (null != fos) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
    
    /**删除某个文件
     * @param filePath
     */
    public void deleteFile(String filePath){
		// A null or empty path is ignored, and the result of delete is not checked.
		if (!TextUtils.isEmpty(filePath)) {
			final File file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}
		}
	}
    
	/**从本地上传图片的文件
	 */
	public void uploadTouXiangFromLocal() {

		// With no buffer file, nothing is sent and no toast is shown.
		final File file = new File(mBufferPath);
		if(file.exists()){
			MultipartEntity entity = new MultipartEntity();
			// The request carries a "params" part of "{}", an "action" part of "105" and the image
			// file as the "file" part.
			entity.addStringPart("params", "{}");
			entity.addStringPart("action", "105");
			entity.addFilePart("file", file);
			
			VolleyUtil.sendMultipartRequest(mContextActivity, TAG, entity, UserfaceBean.class, new HttpListener<UserfaceBean>() {

				@Override
				public void onSuccess(UserfaceBean userfaceBean) {
					// The old cached file is found through the SharedPreferences entry for the
					// current user id, so it is deleted before the new URL replaces the avatar in
					// AppData.
					deleteOldTouXiang();
					updateLocalTouXiangName(userfaceBean.getData().getUserface());
					deleteFile(mBufferPath);
					loadTouXiangFromLocal();
					Toast.makeText(mContextActivity, mContextActivity.getString(R.string.upload_face_success), Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onCodeError(int code, String msg) {
					// All three failure callbacks share uploadFailed, so the buffer file is
					// removed whichever way the request fails.
					uploadFailed();
				}

				@Override
				public void onVolleyError(VolleyError volleyError) {
					uploadFailed();
				}
				
				@Override
				public void onException(Exception e) {
					uploadFailed();
				}
			});
		}
				
	}
	
	/**
	 * 上传头像失败时的处理
	 */
	private void uploadFailed(){
		deleteFile(mBufferPath);
		Toast.makeText(mContextActivity, mContextActivity.getString(R.string.upload_face_failed), Toast.LENGTH_SHORT).show();
	}

	/**删除本地缓存的旧头像
	 */
	private void deleteOldTouXiang() {
		
		// Returns only the last segment of the stored URL, or null when no value is stored.
		String urlAtSharePref = getValueFromSharePref(AppData.getInstance().getUserId());
		if (!TextUtils.isEmpty(urlAtSharePref)) {
			// The value is already a bare name, so lastIndexOf returns -1 and the substring starts
			// at 0, keeping it whole; for example, "c.png" stays "c.png".
			String lastName = urlAtSharePref.substring(urlAtSharePref
					.lastIndexOf("/") + 1);
			// This may be null when no cache directory is found; deleteFile then ignores it.
			String lastSavePath = getTempSaveTouXiangPath(IMAGE_CACHE_FOLDER_TOUXIANG, lastName);
			deleteFile(lastSavePath);
		}
	}
	/**获取本地存头像的值
	 * @param tag 使用的字段名称
	 * @return
	 */
	private String getValueFromSharePref(String tag) {
		// A missing key yields "", which is returned as null.
		String urlAtSharePref = "";
		SharedPreferences preferences = AppContext
				.getInstance()
				.getSharedPreferences(PREFERENCE_NAME_TOUXIANG,
						Activity.MODE_PRIVATE);
		if (preferences != null) {
			urlAtSharePref = preferences.getString(tag, "");
		}
		// For example, "a/b/c.png" becomes "c.png".
		return TextUtils.isEmpty(urlAtSharePref) ? null : urlAtSharePref
				.substring(urlAtSharePref.lastIndexOf("/") + 1);
	}
	/**获取临时储存路径
	 * @param cacheFolderName 缓存目录名字
	 * @param fileName 文件名称<br>
	 *            例如：1xxx.png <br>
	 * @return
	 */
	private String getTempSaveTouXiangPath(String cacheFolderName,String fileName) {

		// The internal files dir is tried first, then the cache dir, then the external cache dir;
		// the method returns null only if all three are null.
		File cacheDir = AppContext.getInstance().getFilesDir(); // /data/data/<应用程序包名>/files目录
        if(cacheDir == null) {     
        	cacheDir = AppContext.getInstance().getCacheDir(); ///data/data/<应用程序包名>/cache目录
        }     
  
        if(cacheDir == null) {     
            //有些手机需要通过这个函数获取可用的缓存目录
        	cacheDir = AppContext.getInstance().getExternalCacheDir(); 
        }     
        
        if(cacheDir == null) {     
            return null; // 没有找到可以使用的缓存目录，只能放弃操作了
        }     

		String filePath = null;
		// For example, folder "touxiang" and file "1.png" give <dir>/touxiang/1.png; a null folder
		// puts the file directly in the directory.
		if (null == cacheFolderName) {
			filePath = cacheDir.getAbsolutePath() + File.separatorChar
					+ fileName;
		} else {
			filePath = cacheDir.getAbsolutePath() + File.separatorChar
					+ cacheFolderName 
					+ File.separatorChar + fileName;
		}

		return filePath;
	}
	
	
	
	/**保存后更新本地的URL的名字
	 */
	private void updateLocalTouXiangName(String url) {
		// An empty URL leaves AppData unchanged, so the reload that follows shows the previous
		// avatar.
		if(!TextUtils.isEmpty(url)){
			saveTouXiangToApplicationData(url);
		}
	}
	/**更新全局变量的图片头像
	 * @param touXiangName 
	 */
	private void saveTouXiangToApplicationData(String touXiangName) {
		AppData.getInstance().setUserface(touXiangName);
	}
	/**从本地加载图片的相关步骤
	 */
	private void loadTouXiangFromLocal() {
		// Shows whatever avatar URL AppData currently holds, drawn as a rounded image in
		// mUserAvatar.
		LoadingImgUtil.loadRounedImg(AppData.getInstance().getUserface(), mUserAvatar);
	}
	
}
