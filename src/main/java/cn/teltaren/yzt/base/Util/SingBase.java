/*
 * Wraps a SingEngine speech-scoring engine: initSingEngine builds and configures it on a helper
 * thread, each start method sends one scoring request, and stopEngine ends the session so the
 * result arrives through the listener given to the constructor. Every start method and stopEngine
 * need initSingEngine to have run first, because they use the engine field it fills.
 */
package cn.teltaren.yzt.base.Util;

import android.content.Context;

import cn.teltaren.yzt.util.PreferencesUtils;

import com.xs.SingEngine;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 评测基类对象
 */
public class SingBase {
	SingEngine engine;
	Context context;
	SingEngine.ResultListener resultListener;
	/**
	 * Read once in the constructor from private preferences, defaulting to empty, and passed as
	 * the first argument of buildStartJson in every request.
	 */
	String childId = "";
	Thread thread;

	public SingBase(Context context,SingEngine.ResultListener resultListener) {
		this.context = context;
		childId = PreferencesUtils.getnewInstance(context)
				.getPrvString("childid", "");
		this.resultListener = resultListener;
	}

	/**
	 * 在后台线程中初始化评测引擎
	 */
	public SingEngine initSingEngine() {
		// The thread is joined at once, so the caller blocks until setup ends; if newInstance
		// throws, the exception is only printed and engine is returned unset, null on the first
		// call.
		thread = new Thread() {
			@Override
			public void run() {
				try {
					engine = SingEngine.newInstance(context);
					engine.setListener(resultListener);
					engine.setServerType("cloud");
					engine.setOpenVad(true, "vad.0.1.bin");
					engine.setFrontVadTime(500000);
					engine.setBackVadTime(500000);
					JSONObject cfg_init = engine
							.buildInitJson("YOUR_APP_KEY","YOUR_SECRET_KEY");
					engine.setNewCfg(cfg_init);
					engine.newEngine();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
		try {
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return engine;
	}
	
	public void startSingEngineAsk(JSONArray answerArr,JSONArray keyArr,String filePath){
		try {
			JSONObject request = new JSONObject();
			request.put("coreType", "en.pqan.score");
			request.put("rank", 100);
			request.put("lm",answerArr);
			if(keyArr.length()<=0){
				for (int i = 0; i < answerArr.length(); i++) {
					Random ran = new Random();  
					String temStr=answerArr.getJSONObject(i).getString("text");
					String[] charArr=temStr.split(" ");
					int index=ran.nextInt(charArr.length);
					String charStr=charArr[index];
					JSONObject keyObj=new JSONObject();
					keyObj.put("text", charStr);
					keyArr.put(keyObj);
				}
			}
			request.put("key",keyArr);
			JSONObject startCfg = engine.buildStartJson(childId, request);
			engine.setStartCfg(startCfg);
			if (filePath != null) {
				engine.setWavPath(filePath);
			}
			engine.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据字符串评测
	 * 
	 * @param targetString
	 * @param filePath
	 */
	public void startSingEngine(String targetString,String filePath) {
		try {
			JSONObject request = new JSONObject();
			request.put("coreType", "en.sent.score");
			request.put("refText", targetString);
			request.put("rank", 100);
			JSONObject startCfg = engine.buildStartJson(childId, request);
			engine.setStartCfg(startCfg);
			if (filePath != null) {
				engine.setWavPath(filePath);
			}
			engine.start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 纯预测评测（PLP）
	 * 
	 * @param targetString
	 * @param filePath
	 */
	public void startSingEngineWithPred(String targetString,String filePath) {
		try {
			JSONObject request = new JSONObject();
			request.put("coreType", "en.pred.score");
			request.put("refText", targetString);
			request.put("rank", 100);
			JSONObject startCfg = engine.buildStartJson(childId, request);
			engine.setStartCfg(startCfg);
			if (filePath != null) {
				engine.setWavPath(filePath);
			}
			engine.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * pcm评测
	 * 
	 * @param targetString
	 * @param filePath
	 */
	public void startSingEngineWithPcm(String targetString,String filePath) {
		try {
			JSONObject request = new JSONObject();
			request.put("coreType", "en.sent.score");
			request.put("refText", targetString);
			request.put("rank", 100);
			JSONObject startCfg = engine.buildStartJson(childId, request);
			engine.setStartCfg(startCfg);
			if (filePath != null) {
				engine.setWavPath(filePath);
			}
			// Same sentence request as startSingEngine, but started through startWithPCM with the
			// same path.
			engine.startWithPCM(filePath);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 停止评测 评测结果会在回调的时候出现
	 */
	public void stopEngine() {
		// Not wrapped in try, so calling it before initSingEngine throws.
		engine.stop();
	}
}
