/*
 * Measures download speed over a list of URLs with two threads that share a BlockQueue. Productor
 * starts one FileGetter thread per URL and puts each one into the queue. Consumer takes them in
 * order, waits for each to finish and appends its summed byte count to finished, publishing
 * progress as it goes. StartSpeedTest blocks its caller until both threads have ended and then
 * turns the total bytes and elapsed time into megabits per second. exit raises the stop flags on
 * both threads and on FileGetter.
 */
package com.rallevia.wifihotspot2.middleControl;

import com.rallevia.wifihotspot2.data.FlieInfo;
import com.rallevia.wifihotspot2.util.BlockQueue;
import com.rallevia.wifihotspot2.util.FileGetter;
import com.rallevia.wifihotspot2.util.Log;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class DownLoadSpeed {
	private Productor prod_thread =null;
	private Consumer cons_thread =null;
	/**
	 * Shared by both threads: the consumer stops once finished holds as many entries as files.
	 */
	public List<String> files;
	public List<FlieInfo> finished;
	public long startTime;
	public SpeedTestProgress listener;
	
	public DownLoadSpeed (List<String> files,SpeedTestProgress listener){
		this.files = files;
		this.listener = listener;
		this.finished = new ArrayList<FlieInfo>(); 
	}
	
	public interface SpeedTestProgress{
		void publishProgress(int count);
		
	}

	public void exit(){
		if(prod_thread != null)
			prod_thread.setExitFlag(true);
		FileGetter.setExitFlag(true);
		if(cons_thread != null)
			cons_thread.setExitFlag(true);
	}

	/**
	 * Blocks the calling thread, so it needs a thread that may wait for the whole test.
	 */
	public String StartSpeedTest() throws InterruptedException {

		BlockQueue q = new BlockQueue(10);
		this.startTime = System.currentTimeMillis();

		prod_thread = new Productor(q,files,startTime);
		cons_thread = new Consumer(q,files);

		prod_thread.start();
		cons_thread.start();

		// Joining in 100 ms steps lets the wait log while it polls; the consumer is awaited only
		// after the producer has ended.
		while(prod_thread.isAlive()){
			prod_thread.join(100);
			Log.d("speedtest", "prod_thread isAlive");
		}

		while(cons_thread.isAlive()){
			cons_thread.join(100);
			Log.d("speedtest", "cons_thread isAlive");
		}

		Log.d("speedtest", "CurrentTime:" + System.currentTimeMillis());
		Log.d("speedtest", "StartTime:" + startTime);
		Log.d("speedtest", "Calculate Total DownLoad Rescourse Size: " + CalaulateSum(finished));
		Log.d("speedtest", "Calculate Total DownLoad Rescourse Time: " + (System.currentTimeMillis() - startTime));

		// Bits per second divided by 1024 twice, e.g. 2,621,440 bytes in 4000 ms gives 20,971,520
		// bits / 4 s = 5,242,880, so 5.0 and the string "5".
		double f = (double) (CalaulateSum(finished) *8)/((double) (System.currentTimeMillis() - startTime)/1000);
		
		f = f/1024/1024;
		
		  // The "#.##" pattern keeps at most two decimals and drops trailing zeros.
		  DecimalFormat df = new DecimalFormat("#.##");       
		 
		  
		return df.format(f)+"";
	}

	private long CalaulatefileSize(List<Integer> list) {
		long sum =0;
		for(int i =0;i<list.size();i++){
			sum += list.get(i);
		}
		return sum;
	}

	private long CalaulateSum(List<FlieInfo> list) {
		long sum =0;
		for(int i =0;i<list.size();i++){
			sum += list.get(i).total_result;
		}
		return sum;
	}

	public class Productor extends Thread{
		BlockQueue q;
		List<String> files;
		boolean isExit = false;
		long start;

		public Productor(BlockQueue q,List<String> files,long start){
			this.q = q;
			this.files = files;
			this.start = start;
		}

		public void setExitFlag(boolean flag){
			this.isExit = flag;
		}

		public void run(){
			Log.d("speedtest", "Productor onStart");

			// The static FileGetter flag is cleared at the start of every run, because exit sets
			// it to true.
			FileGetter.setExitFlag(false);

			for(int i = 0;i < files.size();i++){
				// After exit the loop keeps going but starts no more FileGetter threads.
				if(!isExit){

					FileGetter thread = new FileGetter(files.get(i),start,i);
					thread.start();

					synchronized(q){
						Log.d("speedtest", "Productor: put " + i + " thread into queue");
						try {
							q.put(thread);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	public class Consumer extends Thread{
		BlockQueue q;
		List<String> files;
		boolean isExit = false;

		public Consumer(BlockQueue q,List<String> files){
			this.q = q;
			this.files = files;
		}

		public void setExitFlag(boolean flag){
			this.isExit = flag;
		}

		public void run(){
			Log.d("speedtest", "Consumer onStart");

			// The count published to the listener is the number of files finished before this item
			// is taken.
			while(finished.size() < files.size() && !isExit){
				listener.publishProgress(finished.size());
				Log.d("speedtest", "Consumer: finished =" + finished.size() +"files =" + files.size());
				synchronized(q){
					FileGetter thread = null;
					try {
						thread = (FileGetter) q.get();
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					Log.d("speedtest" ,"Consumer: get a thread object from queue"+ thread.image);

					// Polling the join every 100 ms lets exit take effect while a download is
					// still running; returning here leaves that file out of finished.
					while (thread.isAlive()){
						if(isExit)
							return;
						try {
							thread.join(100);
							Log.d("speedtest", "the " + thread.index + " thread is isAlive");
						}
						catch(Exception e){
							Log.d("speedtest","Consumer" + e.toString());
						}

					}
					Log.d("speedtest", "the " + thread.index + " thread is die");

					// Each finished entry holds the sum of every size this FileGetter recorded in
					// fileInfo.result.
					finished.add(new FlieInfo(CalaulatefileSize(thread.fileInfo.result)));

					for(int i = 0; i < thread.fileInfo.result.size();i++){
						Log.d("speedtest","The " + thread.index + "Rescourse size:" + thread.fileInfo.result.get(i));
					}
				}
			}
		}
	}
}
