package solveZo.utils.chrono;

/**
 * Simple class to time elapsing ...
 * 
 * A simple named stopwatch that accumulates the elapsed time of
 * successive start/stop intervals until it is reset.
 */	


public class Chrono {
	private String name;
	private long totElapsed ;
	private long startTime;
	
	/**
	 * Constructor for Chrono. Set initial elapsed time to 0 ...
	 * @param name the name of this chrono
	 */
	public Chrono(String name) {
		this.name = name;
		totElapsed = 0;
	}
	
	/** 
	 * (Re)start timing ...  
	 */
	public void start(){
		// start() alone never clears totElapsed; only reset() does, so intervals keep adding up.
		startTime = System.currentTimeMillis();		
	}
	
	/**
	 *  Stop elapsing ...
	 * @return the elapsed time in millisecs.
	 */
	public long stop() {
		long stopTime = System.currentTimeMillis();
		// Calling stop() without a prior start() measures from zero, adding the whole epoch time.
		// A second stop() adds the same interval again.
		totElapsed += (stopTime - startTime);
		return (stopTime - startTime);
	}
	
	/**
	 * Reset elapsed time to 0 
	 */
	
	public void reset(){
		totElapsed = 0;
	}
	
	public long getElapsed(){
		return totElapsed;
	}
}
