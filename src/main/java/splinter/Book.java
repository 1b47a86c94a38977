/*
 * Plain data holder for one record: title, type, count, server id, three text fields (history,
 * news, links), three int markers (flag, isphone, block), city, numero and a timestamp, plus id,
 * msgNumber and viewType. Each field has a getter and a setter, and no method checks or converts
 * values. The long constructor fills every field except id, msgNumber and viewType, which must be
 * set afterwards through setters; the two-argument one fills only count and serverid.
 */
package splinter;

public class Book {

	//private variables
	private int id;
	private int msgNumber, viewType;
	private int count,block;
	private String serverid;
	private String title;
	private String type;
	private String history,news,links;
	private int flag,isphone;
	private String city;
	private long timestamp;
	private String numero;
	
	public int getMsgNumber() {
		return msgNumber;
	}

	public void setMsgNumber(int msgNumber) {
		this.msgNumber = msgNumber;
	}

	// Empty constructor
	public Book(){
		
	}
	// constructor
	public Book(String title,String type,int count,String serverid,String history, String news,String links,int flag,String city,Integer isphone,Integer block,String numero,long timestamp){
		this.title=title;
		this.type=type;
		this.count=count;
		this.serverid=serverid;
		this.history=history;
		this.news=news;
		this.links=links;
		this.flag=flag;
		this.city=city;
		// block and isphone arrive as Integer and are unboxed here, so passing null for either
		// throws a NullPointerException.
		this.block=block;
		this.isphone=isphone;
		this.timestamp=timestamp;
		this.numero=numero;
	}
	/**
	 * Every other field keeps its default: null for the strings, 0 for the numbers.
	 */
	public Book(int count,String serverid) {
		this.count=count;
		this.serverid=serverid;	}
	
	public long getTimestamp() {
		return timestamp;
	}
	public String getNumero() {
		return numero;
	}
	

	// getting ID
	public int getId(){
		return this.id;
	}
	
	public void setId(int id){
		this.id=id;
	}
	public int getCount(){
		return this.count;
	}
	public void setCount(int c){
		this.count=c;
	}
	
	// getting name
	public String getTitle(){
		return this.title;
	}
	public void setTitle(String title){
		this.title=title;
	}
	
	public String getServerId(){
		return this.serverid;
	}
	
	public void setServerId(String sid){
		this.serverid=sid;
	}
	public String getType(){
		return this.type;
	}
	public void setType(String type){
		this.type=type;
	}
	public void setNumero(String numero) {
		this.numero=numero;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp=timestamp;
	}
	@Override
	public String toString() {
		// Prints every field except msgNumber, viewType and city, labelling history, news, links,
		// flag and timestamp as histoire, new, liens, boole and atimestamp.
		return "Book [id=" + id + ", title=" + title +", type=" + type+
				",count=" + count + ", serverid=" + serverid + ",histoire="+this.history+",new="+this.news+",liens="+this.links+",boole="+this.flag+",isphone="+this.isphone+",block=" +
						""+this.block+",numero="+numero+",atimestamp="+timestamp+"]";
	}
	
	public String getHistory(){
		return this.history;
	}
	public void setHistory(String h){
		this.history=h;
	}
	public String getNews(){
		return this.news;
	}
	public void setNews(String n){
		this.news=n;
	}
	public String getLinks(){
		return this.links;
	}
	public void setLinks(String ls){
		this.links=ls;
	}
	
	
	
	public int getFlag(){ return this.flag;}
	
	public int getBlock(){ return this.block;}

	public int getisphone(){ return this.isphone;}

	public void setFlag(int b){
		this.flag=b;
	}
	public void setBlock(int b){
		this.block=b;
	}
	public void setisphone(int b){
		this.isphone=b;
	}
	
	public String getcity(){
		return this.city;
	}
	
	public void setcity(String city){
		this.city=city;
	}

	public int getViewType() {
		return viewType;
	}

	public void setViewType(int viewType) {
		this.viewType = viewType;
	}
}
