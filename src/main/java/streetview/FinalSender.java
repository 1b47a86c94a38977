package streetview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import chat.app.magrotte.Acforapp;
import chat.app.magrotte.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * Activity that pages through the entries of GridGallery.selectedPaths, lets the user rotate or
 * crop the shown image, then copies the typed message and selected media into Acforapp's static
 * fields and closes.
 */
public class FinalSender extends FragmentActivity {
ViewPager viewPager;
ImageView shownImage;
/**
 * Page index last reported by onPageScrolled. Rotate and crop act on viewPager.getCurrentItem().
 */
int scrolledPage;
Bitmap selectedImaage;
ArrayList<Bitmap> selectedImaages;
ImageView send;
Uri imageUrl;
EditText message;
ArrayList<String> VIDEO_URIS;
MediaPagerAdapter pagerAdapter;
	@Override
	    protected void onDestroy() 
	        {
	       super.onDestroy();
	       // Only the single current bitmap is recycled here, and it is nulled so no later access
	       // reaches a recycled bitmap. One handed to Acforapp to send is left whole.
	       if(selectedImaage!=null && selectedImaage!=Acforapp.selectedImage)
	       {
		       selectedImaage.recycle();
		       selectedImaage=null;
	       }
	   }
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data)  
	 {  
	    super.onActivityResult(requestCode, resultCode, data);  
	    // Any non-OK result, a cancelled one included, is ignored and no file is deleted.
	    if (resultCode != RESULT_OK) 
	    {  
	       return;  
	    }  
	    if(requestCode==2)
	    {
	    	// A result with code 2 carries its bitmap in the "data" extra. It becomes the current
	    	// image and is shown in shownImage. The picked file itself is left as it is.
	    	Bundle extras = data.getExtras();
		    if (extras != null) 
		    {  
	    	        selectedImaage  = extras.getParcelable("data");
	    	        shownImage.setImageBitmap(selectedImaage);
	    	        // The crop takes the place of the page's picture in what is sent.
	    	        selectedImaages.set(viewPager.getCurrentItem(), selectedImaage);
	    	  }
	   }
	}
  @Override
  public void onCreate(Bundle savedInstanceState) 
		 {  	
		  super.onCreate(savedInstanceState);  
	   setContentView(R.layout.sender);
	   send=findViewById(R.id.imageView23);
		viewPager = findViewById(R.id.pager1000);
		message=findViewById(R.id.textView53);
		selectedImaages = new ArrayList<Bitmap>();
		VIDEO_URIS = new ArrayList<String>();
		// A camera shot (int 2) comes as the extra photo, in place of a gallery selection.
		if(getIntent().getIntExtra("int",0)==2)
			GridGallery.selectedPaths=new ArrayList<String>(Collections.singletonList(getIntent().getStringExtra("photo")));
		pagerAdapter=new MediaPagerAdapter(); 
		// Every page is built once, in page order, and kept: a page built again would add its
		// picture to what is sent a second time.
		viewPager.setOffscreenPageLimit(GridGallery.selectedPaths.size());
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
				// During a swipe this holds the left-hand page of the two being scrolled between.
				scrolledPage=position;
			}
			@Override
			public void onPageSelected(int position) {
				
			}
		});
		// Rotate rotates the current page's bitmap 90 degrees clockwise, writes it to a new file
		// and shows it in shownImage.
		findViewById(R.id.imageView26).setOnClickListener(new  View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 Matrix mx = new Matrix();
				  mx.postRotate(90);
				 selectedImaage   = selectedImaages.get(viewPager.getCurrentItem());
				 selectedImaage= Bitmap.createBitmap(selectedImaage,0,0,selectedImaage.getWidth(),selectedImaage.getHeight(),mx,true);
				    	FileOutputStream fos;
				    	// The millisecond timestamp gives each press its own file name.
				    	File path = new File(Environment.getExternalStorageDirectory()+"/Magrotte/Images/modified/IMG_"+(new Date()).getTime()+".jpg");
				    	File img = new File(Environment.getExternalStorageDirectory()+"/Magrotte/Images/modified/");
				    	// The folder chain must exist before the stream opens, otherwise
				    	// FileOutputStream throws FileNotFoundException.
				    	if(!img.exists())
				    	img.mkdirs();
				    	
				    	try {
							fos = new FileOutputStream(path);
							selectedImaage.compress(Bitmap.CompressFormat.JPEG, 80, fos);
							fos.close();
							Mediafile mb4 = new Mediafile(path.getAbsolutePath(),path.getAbsolutePath(),0);
						    
							shownImage.setImageBitmap(selectedImaage);
				    	    	// The rotated copy takes the place of the page's picture in what is sent.
				    	    	selectedImaages.set(viewPager.getCurrentItem(),selectedImaage);
				    	     pagerAdapter.notifyDataSetChanged();
				    	} catch (IOException e1) {
							e1.printStackTrace();
						}
			}
		});
		findViewById(R.id.imageView23).setOnClickListener(new  View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Acforapp ac= new Acforapp();
		    	Acforapp.activity=FinalSender.this;
		    	// Length of the message, used to pick the name format below.
		    	int length=message.getText().length();
		    	Acforapp.type="info";
		    	ac.state=1;
		    	Acforapp.ispublic=0;
		    	// The "allcontacts" string with all spaces removed.
		    	Acforapp.price=getResources().getString(R.string.allcontacts).replace(" ","");
		        // An empty message gives the name "~@" and leaves description and news as they
		        // were.
		        if(length==0)
		        Acforapp.name="~@";
		        else if(length>18)
		        { 
		        	// Description and news take the full text before the replace below. Replace
		        	// edits the EditText's own Editable, not a copy.
		        	Acforapp.description=message.getText().toString();
		    	    Acforapp.news=message.getText().toString();
		        	// Characters 14 to the end become "...". A 20-character message turns into its
		        	// first 14 characters plus "...", 17 in all.
		        	Acforapp.name =message.getText().replace(14,length,"...").toString();
		        }
		         else 
		         {
		        	Acforapp.name=message.getText().toString();
		  		    Acforapp.description=message.getText().toString(); 
		  		    Acforapp.news=message.getText().toString();
		         }
		    	// These null and empty checks keep any earlier Acforapp values when nothing was
		    	// selected.
		    	if(selectedImaage!=null)
		    	Acforapp.selectedImage=selectedImaage;
		    	if(selectedImaages!=null && selectedImaages.size()>0)
		    	Acforapp.selectedImaages=selectedImaages;
				if(VIDEO_URIS!=null && VIDEO_URIS.size()>0)
				Acforapp.VIDEO_URIS=VIDEO_URIS;
				ac.publish();
				finish();
			}
		});
		
		findViewById(R.id.imageView25).setOnClickListener(new  View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imageUrl = Uri.parse(GridGallery.selectedPaths.get(viewPager.getCurrentItem()));
				Acforapp.doCrop(imageUrl,FinalSender.this);
			}
		});
		findViewById(R.id.imageView24).setOnClickListener(new  View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
}
	/**
	 * One page per entry in GridGallery.selectedPaths. destroyItem takes a page out of the container.
	 */
	class MediaPagerAdapter extends PagerAdapter{
		@Override
		public int getCount() {
		
			return GridGallery.selectedPaths.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			
			// Valid because instantiateItem returns the page view itself as its key.
			return view==object;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			// Rotate and crop show their result in the visible page's picture.
			shownImage=((View) object).findViewById(R.id.imageView22);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			 
			 LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
             View view = inflater.inflate(R.layout.video_plus_image, null);
             ImageView simple=view.findViewById(R.id.imageView22);
             final VideoView vd=view.findViewById(R.id.videoView2);
             container.addView(view, 0);
             // shownImage points at the last instantiated page until setPrimaryItem points it at the
             // visible one.
             shownImage=simple;
             // "int" == 1: entries are content URIs, otherwise file paths
             if(getIntent().getExtras().getInt("int")==1)
     		{
            	try
 	        	{
            		// Entries containing "video/media" are played as video. Rotate and crop are
            		// hidden for the whole activity, not only for this page.
            		if(GridGallery.selectedPaths.get(position).contains("video/media"))
           		    {	
            			imageUrl = Uri.parse(GridGallery.selectedPaths.get(position));
            		 	findViewById(R.id.imageView26).setVisibility(View.GONE);
            			findViewById(R.id.imageView25).setVisibility(View.GONE);
        			   vd.setVisibility(View.VISIBLE);
        			  // The video's file path is added once, however often this position is built.
        			  for(Mediafile m : GridGallery.images) if(m.getMedia_path().equals(GridGallery.selectedPaths.get(position)) && !VIDEO_URIS.contains(m.getDirect_path())) VIDEO_URIS.add(m.getDirect_path());
                      simple.setVisibility(View.GONE);	
                      vd.setVideoURI(imageUrl);
                      vd.setMediaController(new MediaController(container.getContext()));
                      vd.setZOrderOnTop(true);
                      vd.requestFocus();
                      // Only the page that is current when built starts playing automatically.
                      if(viewPager.getCurrentItem()==position)
                      vd.start();
           		    }
            		else
            		{
            			imageUrl = Uri.parse(GridGallery.selectedPaths.get(position));
     	         	   	InputStream imageStream = getContentResolver().openInputStream(imageUrl);
     	         	  try
     	 	        	{
	     	         		   BitmapFactory.Options o2 = new BitmapFactory.Options();
	 				         	   o2.inJustDecodeBounds = true;
 				         	  selectedImaage = BitmapFactory.decodeStream(imageStream);
 				         	 // Bitmaps are appended in instantiation order, which is page
 				         	 // order, as each page is built once.
 				         	 selectedImaages.add(selectedImaage);
                         	simple.setImageBitmap(selectedImaage);
         		   }
 	            	catch(OutOfMemoryError e)
 	            	{
 	            		new AsyncTask<Void, Void, Void>() {
			 	    		@Override
			 	    		protected void onPostExecute(Void result) {
			 	    			
			 	    			 super.onPostExecute(result);
			 	    		}
			 	    				 	    		
			 	    		@Override
			 	    		protected Void doInBackground(Void... params) {
			 	    			
			 	    			return  null;
			 	    		}
			 	    	}.execute();
 	            	}
     	         	vd.setVisibility(View.GONE);
			         simple.setVisibility(View.VISIBLE); 
            		}
 	        	}
 	    		 catch (Exception e)
 	    			{
 	    			e.printStackTrace();
 	    			}
     		}
             else
         	{
         		// Here the entries are file paths, so they are wrapped with Uri.fromFile before
         		// being opened.
         		try
     	        	{
         		     if(GridGallery.selectedPaths.get(position).contains("video/media"))
        		     {
         		    	 findViewById(R.id.imageView26).setVisibility(View.GONE);
         			     findViewById(R.id.imageView25).setVisibility(View.GONE);
         		    	imageUrl=Uri.fromFile(new File(GridGallery.selectedPaths.get(position)));
            			vd.setVisibility(View.VISIBLE);
           			    if(!VIDEO_URIS.contains(GridGallery.selectedPaths.get(position))) VIDEO_URIS.add(GridGallery.selectedPaths.get(position));
                        simple.setVisibility(View.GONE);	
                        vd.setVideoURI(imageUrl);
                        vd.setMediaController(new MediaController(container.getContext()));
                        vd.requestFocus();
                        vd.setZOrderOnTop(true);
                        if(viewPager.getCurrentItem()==position)
                          vd.start();
         		     }
         		    else
         			{
         		    	imageUrl=Uri.fromFile(new File(GridGallery.selectedPaths.get(position)));
         			    InputStream imageStream = getContentResolver().openInputStream(imageUrl);
         			     try
         	 	        	{
		         		    BitmapFactory.Options o2 = new BitmapFactory.Options();
			         	    o2.inJustDecodeBounds = true;
			         	    selectedImaage = BitmapFactory.decodeStream(imageStream);
			         	    selectedImaages.add(selectedImaage);
                       	    simple.setImageBitmap(selectedImaage);
 		                	}
         	            	catch(OutOfMemoryError e)
         	            	{
         	            		new AsyncTask<Void, Void, Void>() {
    			 	    		@Override
    			 	    		protected void onPostExecute(Void result) {
    			 	    			
    			 	    			 super.onPostExecute(result);
    			 	    		}
    			 	    				 	    		
    			 	    		@Override
    			 	    		protected Void doInBackground(Void... params) {
    			 	    			
    			 	    			return  null;
    			 	    		}
    			 	    	}.execute();
         	            	}
                         	vd.setVisibility(View.GONE);
                         	simple.setVisibility(View.VISIBLE);
         		    }
         			}
     	   		 catch (Exception e)
     	      		
     	    			{
     	    			e.printStackTrace();
     	    			}
         		
         	}       
            return view;
		}
  }
class ViewHolder
	{
		ImageView Image;
        VideoView videoView;
	}
}
