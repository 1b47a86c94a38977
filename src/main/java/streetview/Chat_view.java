/*
 * Holds a single public int, viewed, with a no-argument constructor.
 */
package streetview;

public class Chat_view {
	public int viewed;
	public Chat_view(){
		
	}
	
}
