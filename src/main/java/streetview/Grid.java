package streetview;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.GridView;

import chat.app.magrotte.GVA;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.ArrayList;
import java.util.concurrent.RejectedExecutionException;

import model.MessageType;
import model.User;
import model.UserType;

import splinter.Book_M;
import splinter.JCGSQLiteHelper;
import splinter.Var;

/**
 * Mirrors the member list of group grp from Firebase into local SQLite, then fills the grid from
 * SQLite.
 */
public class Grid {
	
	    DatabaseReference database;
		StorageReference storage;
		GridView gridView;
		/**
		 * Static, and replaced by each new Grid, so only the latest group's users stay reachable.
		 */
		public static ArrayList<User> users;
		/**
		 * Run once, after the grid is filled, so what it sends goes to the members.
		 */
		public static Runnable filled;
		/**
		 * The member listener of the latest Grid, and the place it listens to. A new Grid removes
		 * it, so the listeners of earlier group screens do not pile up.
		 */
		static ChildEventListener listening;
		static DatabaseReference listened;
		GVA adapter;
	    JCGSQLiteHelper db;

	    public Grid(GridView grid,final String grp,final Context context) 
	    {
	    	gridView=grid;
	    	database  = FirebaseDatabase.getInstance().getReference();
	    	storage=FirebaseStorage.getInstance().getReference();
	    	users=new ArrayList<>();
			users.clear();
			db = JCGSQLiteHelper.getHelper(context);
			if(listening!=null)
				listened.removeEventListener(listening);
			// Under t_grotte/members/<grp>, each child's key is a member number and its value is
			// that member's admin flag.
			listened=database.child("t_grotte").child("members").child(grp);
			listening=listened.addChildEventListener(new ChildEventListener() {
		    	
				@Override
				public void onCancelled(DatabaseError databaseError) {
					
				}
		
				@Override
				public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
					
					final String numero=dataSnapshot.getKey();
					int isadmin;
					   try{
						   // Firebase returns whole numbers as Long
						   isadmin=((Number)dataSnapshot.getValue()).intValue();
					   		}
				    catch(ClassCastException e)
				    {
					     e.printStackTrace();
					     // A value that is not numeric is treated as flag 0.
					     isadmin=0;
				    }
					final int finalIsadmin=isadmin;
					new AsyncTask<String,Void,String>()
					{
						@Override
						protected String doInBackground(String... params) {
							
							try{
									// Numbers are compared as plain text. If no row exists, the
									// NullPointerException below creates one instead.
									Book_M stored=JCGSQLiteHelper.getHelper(chat_2.context).readBook_M(numero,grp);
									if(stored.getNumber().equals(numero))
									{
										db.updateM(new Book_M(finalIsadmin,numero,grp,"nean"));
									}
									else 
									{
										db.createBook_M(new Book_M(finalIsadmin,numero,grp,"nean"));
									}
								    // Only a flag that differs from the stored one is announced,
								    // so a replay of the members on a new Grid sends nothing:
								    // flag 1 as "admin_group", flag 2 as "remove", in groups.
								    if(chat_2.isphone==0 && stored.getIsadmin()!=finalIsadmin)
								     if(finalIsadmin!=0)
									 if(finalIsadmin==1)
							    	 chat_2.sendMessage(numero+" admin_group",UserType.OTHER,MessageType.NOTIFICATION,"notification");
								    else if(finalIsadmin==2)
								    chat_2.sendMessage(numero+" remove",UserType.OTHER,MessageType.NOTIFICATION,"notification");
							        // The thumbnail download is capped at 1024*1024 = 1,048,576
							        // bytes. It is saved as <numero>.jpg, the name used by
							        // setUseimage below.
							        storage.child("photos").child("thum_"+ numero+".jpg").getBytes(1024*1024).addOnSuccessListener(new OnSuccessListener<byte[]>() {
							    	@Override
							    	public void onSuccess(byte[] bytes) {
												Var.saveFile(bytes, context.getFilesDir().getAbsolutePath(),numero+".jpg");
											}
									});
							}
								catch(NullPointerException e)
								{
									db.createBook_M(new Book_M(finalIsadmin,numero,grp,"nean"));
								}
								catch(RejectedExecutionException re)
								{
								
								}
						    return null;
						}
					}.execute();
					
    	            			  
				}
		
				@Override
				public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {

					
				}
		
				@Override
				public void onChildRemoved(DataSnapshot dataSnapshot) {
					
				}
		
				@Override
				public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
					
					
				}
			
        	});
		// The one-time read reports after the child events above, so the fill is queued after
		// the tasks that store the member rows.
		database.child("t_grotte").child("members").child(grp).addListenerForSingleValueEvent(new ValueEventListener() {
		@Override
		public void onDataChange(DataSnapshot members) {
		new AsyncTask<String,Void,String>()
		{
			@Override
			protected String doInBackground(String... params) {
				
				// Row count for the group. Rows are then read by index from 1 to rowCount inclusive.
				int rowCount=db.getAllBook_M(grp);
				
				if(db.readBook_M(grp).size()>0)
				{
				for(final Book_M row:db.readBook_M(grp))
			    {
					// Each local row is checked against the members read above, so a member who
					// left is removed before the rows are read below.
					for (DataSnapshot snap : members.getChildren())
				        {
				      	 if(!members.child(row.getNumber()).exists())
				      		 db.removeBook_M(row.getNumber(), grp);
				        }   
			    }
				}
			     // A row without a number shows as "User"+i. Only rows whose group is grp, compared
			     // as plain text, are added.
			     for(int i=1;i<=rowCount;i++)
				{
					User us=new User();
					Book_M row=db.readBook_M(grp,i);
					String numero=row.getNumber();
					if(numero!=null)
					us.setUsername(numero);
					else
						us.setUsername("User"+i);
					us.setUseimage(numero+".jpg");
				    if(row.getGroup()!=null && row.getGroup().equals(grp))
					users.add(us);
				}
			    // The adapter is built off the main thread but is attached to the GridView only in
			    // onPostExecute, on the main thread.
			    adapter= new GVA(context, users,0);
		        return null;
			}
			@Override
			protected void onPostExecute(String res)
			{
				super.onPostExecute(res);
				gridView.setAdapter(adapter);
				Runnable then=filled;
				filled=null;
				if(then!=null)
					then.run();
			} 	
		}.execute();
		}
		@Override
		public void onCancelled(DatabaseError databaseError) {
		}
		});
}
   
}
