/*
 * Runs WorkerArgs callbacks in two stages: doInBackground on a named HandlerThread, then onFinish
 * on the main thread. Plain Runnables can also be posted to either side. Instances are cached per
 * thread name in a static map of soft references, so getInstance returns the live instance for a
 * name or starts a new thread. request queues an Args holder on the work handler. WorkHandler runs
 * the worker and, for a non-null result or an IException, reposts the same Args to the main
 * handler, whose callback is this object's handleMessage. sendMessage skips the background stage.
 */
package com.evrovex.we_linked.utils;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.SoftReference;
import java.util.Collection;
import java.util.HashMap;

/**
 * 多线程异步消息处理类
 * 分为前台线程 和 后台线程
 */
public class BaseHandler implements Handler.Callback {
	/**
	 * Looper of the HandlerThread this instance owns; only finalize sets it to null, which get()
	 * treats as a dead instance.
	 */
	private Looper mLooper = null;
	private Handler 	mMainHandler;
	private WorkHandler mWorkHandler;
	
	private String mThreadName;

	/**
	 * Held softly so an instance nobody references can be collected, after which getInstance
	 * builds a fresh one with a new thread.
	 */
	private static HashMap<String, SoftReference<BaseHandler>> mInstanceMap;
	
	protected BaseHandler(String name,int threadPriority) {
		synchronized (BaseHandler.class) {
			// mLooper is an instance field and is still null here, so every constructed instance
			// starts its own HandlerThread; the class lock only serializes thread creation.
			if (mLooper == null) {
				HandlerThread thread = new HandlerThread(name);
				// Only positive values are applied as Thread priorities: getBackGroundThread
				// passes 1, the lowest Java priority, while 0 keeps the default.
				if (threadPriority > 0) {
					thread.setPriority(threadPriority);
				}
				thread.start();
				// HandlerThread.getLooper blocks until the new thread has prepared its looper, so
				// WorkHandler below never gets a null looper.
				mLooper = thread.getLooper();
			}
		}
		mMainHandler = new Handler(Looper.getMainLooper(),this);
		mWorkHandler = new WorkHandler(mLooper);
		mThreadName = name;
	}
	public static BaseHandler getInstance(String threadName){
		return getInstance(threadName,0);
	}
	public static BaseHandler getQueryHandler(){
		return getInstance("QueryHandler");
	}
	/**
	 * Synchronized on the class, which also guards the map against the finalizer; two calls with
	 * "QueryHandler" return the same instance until it is collected or quit.
	 */
	public static synchronized BaseHandler getInstance(String threadName,int threadPriority){
		BaseHandler ret = get(threadName);
		if (ret == null) {
			ret = new BaseHandler(threadName,threadPriority);
			if (mInstanceMap == null) {
				mInstanceMap = new HashMap<String, SoftReference<BaseHandler>>();
			}
			// Drops a stale entry whose referent was cleared before the new reference is stored.
			mInstanceMap.remove(threadName);
			mInstanceMap.put(threadName, new SoftReference<BaseHandler>(ret));
		}
		return ret;
	}
	/**低于主线程优先级*/
	public static BaseHandler getBackGroundThread(){
		return getInstance("backGroudThread",1);
	}
	/**关闭所有线程*/
	public static void quitAllThread(){
		// Quits every cached live looper, then empties the map, so later getInstance calls with
		// any name build new threads.
		if (mInstanceMap == null) {
			return ;
		}
		Collection<SoftReference<BaseHandler>> s = mInstanceMap.values();
		for(SoftReference<BaseHandler> cache:s){
			if (cache == null) {
				continue;
			}
			BaseHandler h = cache.get();
			if (h == null) {
				continue;
			}
			if (h.mLooper != null) {
				h.mLooper.quit();				
			}
		}
		mInstanceMap.clear();
	}
	public void quit(){
		if (mLooper != null) {
			mLooper.quit();
		}
		// Removing the entry makes the next getInstance with this name create a new thread instead
		// of returning this stopped instance.
		if (mInstanceMap != null && mInstanceMap.containsKey(mThreadName)) {
			mInstanceMap.remove(mThreadName);
		}
	}
	/**关闭某个线程Handler*/
	public static void quit(String threadName){
		// get skips an already collected instance, but its stale map entry is still removed below.
		BaseHandler h = get(threadName);
		if (h != null) {
			if (h.mLooper != null) {
				h.mLooper.quit();
			}
		}
		if (mInstanceMap != null && mInstanceMap.containsKey(threadName)) {
			mInstanceMap.remove(threadName);
		}
	}
	@Override
	protected void finalize() throws Throwable {
		synchronized (BaseHandler.class) {
			// 只移除已被回收的那一项, 同名的新实例保留
			if (mInstanceMap != null && mInstanceMap.containsKey(mThreadName) && mInstanceMap.get(mThreadName).get() == null) {
				mInstanceMap.remove(mThreadName);
			}
		}
		mMainHandler = null;
		mWorkHandler = null;
		// Ends the worker thread once the instance is unreachable, so a collected cached instance
		// does not leave its thread looping.
		if (mLooper != null) {
			mLooper.quit();
			mLooper = null;
		}
		mThreadName = null;
		super.finalize();
	}
	/**
	 * Returns null when the name is unknown, the soft reference was cleared, or the instance
	 * already went through finalize; in that last case the reference is cleared.
	 */
	private static BaseHandler get(String threadName){
		BaseHandler ret = null;
		if (mInstanceMap != null && mInstanceMap.containsKey(threadName)) {
			SoftReference<BaseHandler> cache = mInstanceMap.get(threadName);
			if (cache != null) {
				ret = cache.get();
			}
			if (ret != null && ret.mLooper == null) {
				cache.clear();
				ret = null;
			}
		}
		return ret;
	}
    public final static class BaseQueryArgs
    {
        public	Uri 				uri;
        public String[]				projection;
        public String				selection;
        public String[]				selectionArgs;
        public String				orderBy;
        public Object				cookie;
        public ContentValues		values;
        public Object				result;
        /**自定义用来区分不同语句*/
        public int					type;
    }

    /**
     * Callback pair for request: doInBackground runs on the worker thread, and onFinish runs on
     * the main thread with the same code and arg1; sendMessage calls only onFinish.
     */
    public interface WorkerArgs 
    {

    	/**
    	 *  在工作线程执行一段代码
    	 * @param code  用于区分不同代码段
    	 */
    	public Object doInBackground(int code,int arg1,Object obj) throws IException;
    	

    	/**
    	 *  在UI线程执行一段代码
    	 * @param code  用于区分不同代码段
    	 */
    	public void onFinish(int code,int arg1,int arg2,Object obj);
    }
    /**
     * Checked failure a worker may throw; WorkHandler hands the exception itself to onFinish as
     * obj. super() gets no message, so getMessage() returns null and the text lives in des.
     */
    public static class IException extends Exception {
		private static final long serialVersionUID = 1234234L;
		public final int what;
		public final String des;
		public IException(int what, String msg) {
			super();
			this.what = what;
			this.des = msg;
		}
		
	}
    /**
     * Carries the worker, its payload and, for requests, the main handler across both hops; attach
     * is replaced by the result or the exception after the background stage.
     */
    private final static class Args {
    	public Handler	mainHandler;
    	public WorkerArgs worker;
    	public Object attach;
		public Args(WorkerArgs worker, Object attach) {
			super();
			this.worker = worker;
			this.attach = attach;
		}
		public Args() {
			super();
		}
    	
    }
    private class WorkHandler extends Handler
    {
        public WorkHandler(Looper looper)
        {
            super(looper);
        }
        
        /**
         * 在工作线程执行，结果非空时转交主线程回调
         */
        public void handleMessage(Message msg)
        {
            final int what = msg.what;
            final int arg = msg.arg1;
            // Runnables from runBackground carry a callback, so Handler runs them directly and
            // they never reach this cast.
            Args args = (Args)msg.obj;
            WorkerArgs work = args.worker;
            try {
                	// 运行在工作线程
                	Object result = work.doInBackground(what,arg,args.attach);
                	// A null result ends the request silently: onFinish is never called for it.
                	if (result == null) {
                		return ;
        			}
                	args.attach = result;
            } catch (IException e) {
                args.attach = e;
			}
    		// The same Args is reused; arg2 is left 0, so onFinish receives code, arg1, 0 and the
    		// result or exception.
    		Message m = args.mainHandler.obtainMessage(what);
            m.obj = args;
            m.arg1 = arg;
            m.sendToTarget();
        }
    }

    // 取消尚未执行的操作
    public final void cancelOperation(int token,boolean isRunOnBack)
    {
        if (isRunOnBack) {
        	// Removes every pending request with that code, but not one already inside
        	// doInBackground nor a result already queued on the main thread.
        	mWorkHandler.removeMessages(token);
		}else {
			mMainHandler.removeMessages(token);
		}
    }
    public final void cancelOperation(Runnable run,boolean isRunOnBack)
    {
        if (isRunOnBack) {
        	mWorkHandler.removeCallbacks(run);
		}else {
			mMainHandler.removeCallbacks(run);
		}
    }
    /**
     * Clears only the worker queue; pending main-thread messages and runnables stay.
     */
    public final void removeAll(){
    	mWorkHandler.removeCallbacksAndMessages(null);
    }
    /**
     * 发送一个工作线程个操作请求
     * @param code			私有操作ID
     * @param attach		私有透传数据
     * @param worker        操作处理接口，切换在工作线程
     */
    public final void request(int code,Object attach,WorkerArgs worker){
    	request(code, 0, attach, worker);
    }
    public final void request(int code,int arg1,Object attach,WorkerArgs worker){
    	Args args = new Args();
    	args.mainHandler = mMainHandler;
    	args.worker = worker;
    	args.attach = attach;
    	Message m = mWorkHandler.obtainMessage(code);
    	m.obj = args;
    	m.arg1 = arg1;
    	mWorkHandler.sendMessage(m);
    }
    /**在指定的延时后执行*/
    public final void request(int code,Object attach,WorkerArgs worker,long delayMillis){
    	Args args = new Args();
    	args.mainHandler = mMainHandler;
    	args.worker = worker;
    	args.attach = attach;
    	Message m = mWorkHandler.obtainMessage(code);
    	m.obj = args;
    	// The delayed variant always sends arg1 as 0.
    	m.arg1 = 0;
    	mWorkHandler.sendMessageDelayed(m, delayMillis);
    }
    /**
     * 发送一个消息 在主线程执行
     * @param token
     * @param work
     */
    public final void sendMessage(int token,int arg1,int arg2,WorkerArgs work,Object object){
    	// Bypasses the worker: the main-thread handleMessage calls work.onFinish(token, arg1,
    	// arg2, object) directly.
    	Message m = new Message();
    	m.what = token;
    	m.arg1 = arg1;
    	m.arg2 = arg2;
    	m.obj = new Args(work, object);
    	mMainHandler.sendMessage(m);
    }
    public final boolean hasMessage(int what,boolean inWorkThread){
    	if (inWorkThread) {
    		return mWorkHandler.hasMessages(what);
		}
    	return mMainHandler.hasMessages(what);
    }
    /**
     * 发送一条消息 在主线程执行
     * @param token
     * @param work
     */
    public final void sendMessage(int token,WorkerArgs work,long delayMillis){
    	sendMessage(token,0,0, work,null, delayMillis);
    }
    public final void sendMessage(int token,int arg1,int arg2,WorkerArgs work,Object object,long delayMillis){
    	Message m = new Message();
    	m.what = token;
    	m.arg1 = arg1;
    	m.arg2 = arg2;
    	m.obj = new Args(work, object);
    	mMainHandler.sendMessageDelayed(m, delayMillis);
    }
    public final void sendMessage(Message message,WorkerArgs work){
    	Object object = message.obj;
    	// The caller's original obj becomes the attach passed to onFinish, while what, arg1 and
    	// arg2 pass through unchanged.
    	message.obj = new Args(work, object);
    	mMainHandler.sendMessage(message);
    }
    public final void sendMessage(Message message,WorkerArgs work,long delayMillis){
    	Object object = message.obj;
    	message.obj = new Args(work, object);
    	mMainHandler.sendMessageDelayed(message,delayMillis);
    }
    /**
     * 发送一条消息 在主线程执行
     * @param token
     * @param work
     */
    public final void sendMessage(int token,WorkerArgs work){
    	sendMessage(token,0,0, work);
    }
    public final void sendMessage(int token,int arg1,int arg2,WorkerArgs work){
    	sendMessage(token, arg1, arg2, work, null);
    }

    /**
     * post一个 在工作线程 只运行一次
     * @param run
     */
    public final void runBackground(Runnable run){
    	mWorkHandler.post(run);
    }
    /**
     * 延时执行
     * @param run
     * @param delayMillis
     */
    public final void runBackgroudDelay(Runnable run,long delayMillis){
    	mWorkHandler.postDelayed(run, delayMillis);
    }
    /**
     * post一个 在主线程 只运行一次
     * @param run
     */
    public final void runMainThread(Runnable run){
    	mMainHandler.post(run);
    }
    public final void postRunMainThreadDelay(Runnable run,long delayMillis){
    	mMainHandler.postDelayed(run, delayMillis);
    }
	@Override
	public boolean handleMessage(Message msg) {
		// Every main-thread message that is not a Runnable must carry an Args; returning true
		// stops Handler from calling its own handleMessage.
		Args a = (Args)msg.obj;
		WorkerArgs w = a.worker;
		w.onFinish(msg.what, msg.arg1,msg.arg2, a.attach);
		return true;
	}
}
