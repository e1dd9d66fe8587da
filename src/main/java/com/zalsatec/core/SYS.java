/*
 * Static helpers give callers one shared Android context, activity and offscreen texture, along
 * with dialogs, network checks, URL launching and PNG snapshots. set_ctx must run before any
 * method that uses ctx, and set_act before alert is called off the main thread. ctx_img_ini loads
 * an asset into a mutable bitmap and its canvas. That bitmap is then the target of ctx_rct_clr and
 * ctx_font_draw, ctx_font_ini must precede ctx_font_draw, and ctx_img_buf exports its pixels. All
 * of this state sits in static fields, so every caller shares one texture, one paint and one
 * context.
 */
package com.zalsatec.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Date;
import java.util.Locale;

public class SYS {
	public static Context ctx;
	/**
	 * Used only by alert, to post the dialog to the UI thread when called from another thread.
	 */
	public static ACT act;
	private static AlertDialog.Builder alertDialog;
	/**
	 * Mutable copy of the last loaded texture; ctx_bmp_canvas draws into it.
	 */
	private static Bitmap ctx_bmp;
	private static Canvas ctx_bmp_canvas;
	/**
	 * Replaced by a new buffer on every ctx_img_buf call.
	 */
	private static ByteBuffer img_buf;
	private static Paint ctx_txt_paint;
	private static Runnable action;
	private static Locale locale;

	
	public static void log(String msg){
        Log.d("myapp-SYS", msg);
    }

	public static void set_act(Activity activity)
	{
		log("set_act");
		// Throws ClassCastException if the activity does not extend ACT.
		act = (ACT) activity;
	}

	public static void set_ctx( Context context )
	{
		log("set_ctx");
		ctx = context;
	}

	public static String get_locale(){
		locale = Locale.getDefault();
		// Locale.toString gives language and country joined by an underscore, such as "en_US".
		return locale.toString();
	}

	public static boolean is_sim(){
		return false;
	}
	
	public static long time_stamp(){
		return System.currentTimeMillis();
	}

	public static void ctx_img_ini( String img_name ){
		log("ctx_img_ini ~ 01");

		Bitmap res_bmp = null;

		log("ctx_img_ini ~ 01 A");

		// This check only logs; with ctx unset, the getAssets call below still throws.
		if(ctx == null)
		{
			log("ctx == null");
		}
		else
		{
			log("ctx != null");
		}


		AssetManager am = ctx.getAssets();

		log("ctx_img_ini ~ 02");

		log("ctx_img_ini ~ 03");
		
		try {
			// Names resolve under the textures folder of the assets, so "a.png" opens
			// textures/a.png.
			InputStream is = am.open("textures/"+img_name);

			log("ctx_img_ini ~ 03 a");

			if(is == null){
				log("InputStream == null");
			}
			
			res_bmp = BitmapFactory.decodeStream(is);
			is.close();

			log("ctx_img_ini ~ 04");
		}catch (IOException e) {
			log("exception : "+e.toString());			
		}

		// A missing or undecodable image keeps the current texture.
		if( res_bmp == null ){
			log("res_bmp == null");
			return;
		}
		
		Bitmap.Config bitmapConfig = res_bmp.getConfig();

		log("ctx_img_ini ~ 04a");

		// getConfig can return null for some decoded formats; ARGB_8888 gives the copy a known
		// layout.
		if( bitmapConfig == null )
		{
			log("ctx_img_ini ~ 05");

			bitmapConfig = Bitmap.Config.ARGB_8888;
		}

		log("ctx_img_ini ~ 06");

		if(ctx_bmp!=null)
		{
			// The old pixels are freed before the new copy is made, and the canvas that drew into
			// them is replaced below.
			ctx_bmp.recycle();

			log("ctx_img_ini ~ recycle");
		}

		log("ctx_img_ini ~ 07");

		ctx_bmp = null;

		System.gc();
		
		log("ctx_img_ini ~ 08");

		// The copy is made mutable because a Canvas can only draw into a mutable bitmap.
		ctx_bmp = res_bmp.copy( bitmapConfig, true);

		log("ctx_img_ini ~ 09");

		ctx_bmp_canvas = null;
		
		log("ctx_img_ini ~ 10");

		ctx_bmp_canvas = new Canvas(ctx_bmp);

		log("ctx_img_ini ~ 11");
	}

	public static void ctx_font_ini( float font_size ){
		ctx_txt_paint = null;

		ctx_txt_paint = new Paint();

		// White, monospaced, anti-aliased text; the size is in pixels.
		ctx_txt_paint.setStyle(Paint.Style.FILL_AND_STROKE);
		ctx_txt_paint.setTypeface(Typeface.MONOSPACE);
		ctx_txt_paint.setColor(Color.WHITE);
		ctx_txt_paint.setTextSize(font_size);
		ctx_txt_paint.setTextAlign(Paint.Align.LEFT);
		ctx_txt_paint.setAntiAlias(true);
	}

	public static void ctx_rct_clr(float left, float top, float right, float bottom){
		Paint innerPaint = new Paint();
		innerPaint.setStyle(Paint.Style.FILL);
		innerPaint.setARGB(0,0,0,0);
		// CLEAR mode makes the rectangle fully transparent instead of painting over it.
		innerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		ctx_bmp_canvas.drawRect( left, top, right, bottom,innerPaint);
	}

	public static float ctx_font_draw( String txt, float x, float y, float width, float txt_size, int count )
	{
		log("ctx_font_draw( " + txt + ", " + x + ", "+y+", " + width + ", "+ txt_size + " )" );

		// Counts how many leading characters fit in width, and only those are drawn; if 5 of 8
		// fit, the first 5 are drawn.
		int len = ctx_txt_paint.breakText( txt, true, width, null);
		// drawText takes a baseline, so adding the text size moves the glyph tops down to about y,
		// raised by 4 pixels.
		ctx_bmp_canvas.drawText( txt, 0, len, x, ctx_txt_paint.getTextSize()+y-4f, ctx_txt_paint );

		Rect bounds = new Rect();
		// Bounds cover the whole string, not only the drawn part. The result is the next x
		// position: x=10 with a 40-pixel width returns 58.
		ctx_txt_paint.getTextBounds( txt, 0, txt.length(), bounds);
		log("bounds.width() = "+bounds.width());

		return bounds.width() + x + 8f ;

	}	
	
	public static ByteBuffer ctx_img_buf(){
		log("ctx_img_buf(): 1");
		log("ctx_bmp.getRowBytes() = "+ctx_bmp.getRowBytes());
		log("ctx_bmp.getHeight() = "+ctx_bmp.getHeight());

		// Row bytes include any padding. A 256-wide ARGB_8888 image with 128 rows gives 1024 × 128
		// = 131072 bytes.
		int buf_size = ctx_bmp.getRowBytes()*ctx_bmp.getHeight();
		log("buf_size = "+buf_size);

		log("ctx_img_buf(): 2");

		img_buf = ByteBuffer.allocateDirect( buf_size );
				
		log("ctx_img_buf(): 3");

		// Bytes keep the bitmap's own layout. The buffer position ends up after the last byte and
		// is not rewound before it is returned.
		ctx_bmp.copyPixelsToBuffer(img_buf);

		log("ctx_img_buf(): 4");

		return img_buf;
	}	
	
	public static int ctx_img_width(){
		return ctx_bmp.getWidth();
	}

	public static int ctx_img_height(){
		return ctx_bmp.getHeight();
	}
	
	//
	//	alert 포현
	//
	public static void alert_ui(String title, String msg, String ok){
		// Must run on the UI thread and needs ctx to be able to host a dialog.
		log("alert = "+title+", "+msg+", "+ok);

		AlertDialog alertDialog = new AlertDialog.Builder(ctx).create();

		// Setting Dialog Title
		alertDialog.setTitle(title);

		// Setting Dialog Message
		alertDialog.setMessage(msg);

		// Back presses and outside touches cannot close it; only the button can.
		alertDialog.setCancelable( false );

		log("alert ~ 1");

		// OK 클릭 
		DialogInterface.OnClickListener click_listener= new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Only closes the dialog; the caller is not told which button was pressed.
				dialog.dismiss();
			}
		};

		log("alert ~ 2");

		// Setting OK Button
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, ok, click_listener );

		log("alert ~ 3");

		// Showing Alert Message
		alertDialog.show();

		log("alert ~ 4");
	}

	public static void alert(final String title, final String msg, final String ok){

		log("alert !!!");
		// On the main thread the dialog is shown at once; otherwise it is posted to act and this
		// method returns before it appears.
		if( Looper.myLooper() == Looper.getMainLooper() ){
			log("in ui thread");
			alert_ui(title,msg,ok);
		}else{
			log("not ui thread");
			
			// Kept in a static field that each off-thread call overwrites.
			action = new Runnable() {
				public void run() {
					alert_ui(title,msg,ok);					
				}
				};
			act.runOnUiThread(action);
		}

		log("alert ~ end");
	}
	
	
	//
	//	online 인지 확인.
	//
	public static boolean online(){
		log("online()");
        ConnectivityManager connectivityManager 
        = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        
        if( activeNetworkInfo != null ){
        	log("activeNetworkInfo != null");
	        if(activeNetworkInfo.isConnected())
	        {
	        	log("activeNetworkInfo.isConnected() == true");
	        }
	        else
	        {
	        	log("activeNetworkInfo.isConnected() == false");
	        }
        }else{
        	log("activeNetworkInfo == null");
        }

		// A null NetworkInfo means there is no active network, so the result is false.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	public static boolean openurl(String url){

	    // Returns true once startActivity returns; any Throwable, including no app able to view
	    // the URI, gives false.
	    try
	    {
	        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	        ctx.startActivity(browserIntent);
	    }
	    catch (ActivityNotFoundException anf)
	    {
	    	return false;
	    }
	    catch (Throwable t)
	    {
	    	return false;
	    }
		
		// Launch failures return false above.
		return true;
	}


    /**
     * Returns the directory for the given application to save pictures or null
     * if it can't be created. The directory is placed inside the public
     * Pictures directory.
     *
     * @param applicationName The name of the application
     * @return The directory inside the Pictures folder, or null
     */
    public static File getOrCreatePictureDirectory(String applicationName)
    {

        File picturesRoot = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES );

        // Its result is not checked because mkdirs also returns false when the folder already
        // exists.
        picturesRoot.mkdirs();

        File picturesDir =  new File(picturesRoot, applicationName);

        if (!picturesDir.exists()) {

            log("'" + picturesDir + "' does not exist, trying to create ..." );

            // On failure null is returned, and snapshot then saves nothing.
            if(!picturesDir.mkdirs()) {
                Log.d("myapp-SYS", "Failed to create directory '"+picturesDir+"'!");
                return null;
            }
        }
        return picturesDir;
    }
    
    /**
     * Rewrites arr in place. It expects size to equal width × height so that the flipped read
     * below stays inside the array.
     */
    public static void snapshot(String app_name, int[] arr, int width, int height, int size){
    	try
    	{
			log("snapshot ~ 1");
			log("data.length = "+ arr.length);
			log("data size = "+ size);

			// swap red and blue channels and force full alpha
			for(int i=0;i<size;i++)
			{
				// Bytes 0 and 2 swap and alpha is forced to opaque: 0x11223344 becomes 0xff443322.
				arr[i] = 0xff000000 | ( (arr[i] & 0x0000ff00) )
								    | (0x00ff0000 & ( (arr[i] & 0x000000ff) << 16) )
								    | (0x000000ff & ( (arr[i] & 0x00ff0000) >> 16) );
			}


	        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

	        // rows are written bottom-up to flip the image vertically
	        bmp.setPixels(arr, size-width, -width, 0, 0, width, height);           
	        
	        if( bmp == null )
	        {
	        	log("bmp == null");
	        }

			log("snapshot ~ 2");

        File appSzenesFolder = getOrCreatePictureDirectory(app_name);
        if( appSzenesFolder == null ){
        	return;
        }


	    Date now = new Date();

			log("snapshot 1");

	    // The name is in whole seconds, so two snapshots taken in the same second write to the
	    // same file, and the second overwrites the first.
	    File file = new File( appSzenesFolder, now.getTime()/1000 + ".png");

			log("snapshot 2");
	    file.createNewFile();

			log("snapshot 3");

	    FileOutputStream ostream = new FileOutputStream(file);
	    // PNG is lossless, so the quality value has no effect.
	    bmp.compress(Bitmap.CompressFormat.PNG, 100, ostream);
	    ostream.close();

			log("snapshot 4");

        // Registers the file with the media store so gallery apps can list it.
        MediaScannerConnection.scanFile( ctx, new String[] { file.toString() }, null, null );

			log("snapshot 5");

		}catch( IOException e) {
			// Write failures are only logged, and the caller gets no result.
			log(e.toString());
		}
    }
}
