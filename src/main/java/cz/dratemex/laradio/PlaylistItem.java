/*
 * Holds one playlist entry and turns a playback status string into elapsed time, total time and a
 * whole-number percentage.
 */
package cz.dratemex.laradio;

public class PlaylistItem {
	
	
	public String name;
	public String actualTime;
	public String maxTime;
	public int duration;
	public boolean isPlaying;
	
	
	public PlaylistItem(){
		
	}
	
	/**
	 * Strings lacking "-" or "/", or holding a skip marker, change nothing. For example, "x -
	 * 1:30/3:00" gives 90 of 180 seconds, so duration is 50.
	 */
	public void setDuration(String s){
		if(s.contains("-") && !s.contains("E:CGL") && !s.contains("paused") && s.contains("/")){ 
			
			try{
				
				actualTime = s.substring(s.lastIndexOf("- ")+2,s.indexOf("/"));
				maxTime = s.substring(s.indexOf("/")+1);
				int actualSeconds = getSecondFromString(actualTime);
				int totalSecond = getSecondFromString(maxTime);
				double percent = ((double)actualSeconds /(double)totalSecond) * 100 ;
				// A total of 0 yields NaN or infinity rather than an exception, so the ternary
				// stores 0.
				duration = totalSecond == 0 ? 0 : (int)percent;
			}catch(Exception e) {
				e.printStackTrace();
				duration = 0;
			}
			
			
		}
	}

	/**
	 * Two parts are read as m:ss and three as h:mm:ss, so "1:02:03" gives 3723 seconds.
	 */
	private int getSecondFromString(String s) {
		//casovej sting nahrej do proměnné
		String[] temp = s.split(":"); 
		int result ;
		if(temp.length == 2){
			result = Integer.valueOf(temp[0])*60;
			result += Integer.valueOf(temp[1]);
		}
		else{
			result = Integer.valueOf(temp[0])*3600;
			result += Integer.valueOf(temp[1])*60;
			result += Integer.valueOf(temp[2]);
		}
		return result; //vracíme v sekundách
	}
}
