/*
 * Shows one picture full-screen in a DragImageView and can copy it into a picture folder on
 * external storage. onCreate takes the file name from the last path segment of the "img_url"
 * extra. When storage is mounted it reads the cached file of that name under the app's external
 * cache folder, and it falls back to the bundled gallery_ebrun.png asset when no non-empty cached
 * file is found. The bitmap is scaled to the screen by BitmapUtil. After the first layout, a
 * listener gives the view the screen height minus the status bar height. Saving copies the cached
 * file recorded in mFileFrom.
 */
package com.lordenor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.lordenor.util.BitmapUtil;
import com.lordenor.util.FileUtils;
import com.lordenor.util.Logger;
import com.lordenor.view.DragImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageShowActivity extends BaseActivity implements View.OnClickListener{

	private DragImageView mImageView;
	static  String mUrl;
	private ImageView mBack;
	private ImageView mSave;
	
	private Bitmap mBitmap;
	private int mScreenWidth;
	private int mScreenHeight;
	private String mFileName;
	/**
	 * Set only when storage is mounted, so saving is skipped when it is not.
	 */
	private String mFileFrom;
	
	protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.activity_image_show);
	        
	        mImageView = (DragImageView)findViewById(R.id.image_view);
		    mUrl = getIntent().getStringExtra("img_url");
		    
		    mBack = (ImageView)findViewById(R.id.image_back);
		    mBack.setOnClickListener(this);
		    mSave = (ImageView)findViewById(R.id.image_save);
		    mSave.setOnClickListener(this);
		    
		    WindowManager manager = getWindowManager();
		    mScreenWidth = manager.getDefaultDisplay().getWidth();
		    mScreenHeight = manager.getDefaultDisplay().getHeight();
			    
		    
			
			InputStream in = null;
			try {
				
				//已经缓存了图片，则从SD卡的缓存文件中读取，否则从资源文件中读取
				int index = mUrl.lastIndexOf("/");
				// The cache file name is the last path segment; for example "a/b/pic.jpg" gives
				// "pic.jpg".
				mFileName = mUrl.substring(index+1);
				File f;
				if (!FileUtils.sdCardMounted()) {					
					f = new File("file:///android_asset/gallery_ebrun.png");					
				} else {
					
					f = new File(Environment.getExternalStorageDirectory()
							.getAbsolutePath() + "/ebrun_lordenor/cache/pics/" +mFileName);
					
					// 记录文件路径，用于保存文件到SD卡空间
					mFileFrom = f.getAbsolutePath();
				}

				if (f.exists()) {
					in = new FileInputStream(f);
					// A single read checks whether the cached file is empty before it is decoded.
					byte buffer[] = new byte[1024]; 
                    
                    // 缓存文件为空时改用资源文件并删除缓存
                    if (in.read(buffer) > 0){ 
                    	// Reopens the stream so decoding starts at the first byte, not after the
                    	// bytes already read.
                    	in.close();
                    	in = new FileInputStream(f);
                    } else{ 
                        in.close();
                        in = ImageShowActivity.this.getResources().getAssets().open("gallery_ebrun.png"); 
                        // Deletes an empty cache file so it is not picked again next time.
                        f.delete();
                    } 
				} else {
					in = ImageShowActivity.this.getResources().getAssets().open("gallery_ebrun.png");
				}
						
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// Decodes at full colour depth, with the pixel memory marked purgeable and the
				// input shareable.
				opts.inPreferredConfig=Bitmap.Config.ARGB_8888;
				opts.inInputShareable=true;
				opts.inPurgeable =true;
				mBitmap = BitmapFactory.
						decodeStream(in, null, opts);
				
				// Fits the decoded bitmap to the screen size measured above.
				mBitmap = BitmapUtil.getBitmap(mBitmap, mScreenWidth, mScreenHeight);
				
			} catch (IOException e) {
				Logger.d("", e);
			}
		
			// Closes whichever stream is still open, the cache file or the asset, whether or not
			// decoding succeeded.
			if(in != null){
				try {
					in.close();
				} catch (IOException e) {
					Logger.d("", e);
				}
			}
			
			mImageView.setImageBitmap(mBitmap); 
			mImageView.setmActivity(this);
		    mViewTreeObserver = mImageView.getViewTreeObserver();  
		    mViewTreeObserver.addOnGlobalLayoutListener(new MyOnGlobalLayoutListener());
	    
	}	
	
	/**
	 * Status bar height; zero means it has not been measured yet.
	 */
	private int mState_height;  
    private ViewTreeObserver mViewTreeObserver; 
	
	// 自定义OnGlobalLayoutListener  
	private  class MyOnGlobalLayoutListener  implements ViewTreeObserver.OnGlobalLayoutListener {
                  
        public void onGlobalLayout() {  
            // The status bar height is known only after layout, so it is measured on the first
            // layout that has a non-zero top inset.
            if (mState_height == 0) {  
                // 获取状况栏高度  
                Rect frame = new Rect();  
                getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);  
                
                // The top of the visible display frame is the status bar height.
                mState_height = frame.top;  
                mImageView.setScreen_H(mScreenHeight-mState_height);  
                mImageView.setScreen_W(mScreenWidth);  
            }  
        }  
    }
	
	@Override
	protected void init() {
		mIsTop = false;
	}
	
	//复制文件
	static boolean copy(String fileFrom,String fileTo){
		// Copies the file in 1024-byte chunks. Both streams close on exit, and any IOException,
		// including failing to open either file, returns false.
		try (FileInputStream in = new FileInputStream(fileFrom);
				FileOutputStream out = new FileOutputStream(fileTo)) {
		 byte [] bt = new byte[1024];
		 while (true){
			 
			 int count = in.read(bt);
			 
			 // read returns -1 at end of file, which ends the loop.
			 if(count <= 0)
				 break;
			 else
			 out.write(bt, 0, count);
		}
		 
		return true;
		}
		catch (IOException ie)
		{
			
			return false;
		}
		
		}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.image_back:
			finish();
			break;
		case R.id.image_save:			
			File dir = new File(Environment
					.getExternalStorageDirectory().getAbsolutePath()+"/ebrun_lordenor/MyPicture/");

			// Creates the picture folder, and any missing parent folders, on the first save.
			if (!dir.exists())
				dir.mkdirs();				

			// Saving needs a cached source file; the asset fallback is never copied.
			if(mFileName != null && !mFileName.equals("") && mFileFrom != null){
				File f = new File(dir,mFileName);			
				if (copy(mFileFrom, f.getAbsolutePath())) {
					// On a failed copy no message is shown.
					Toast.makeText(this,"成功保存到"+dir.getAbsolutePath(), Toast.LENGTH_SHORT).show();
				}
				
			
			}
			
			break;
		default:
			break;
		}
		
		
	}
}
