/*
 * Receives speech-evaluation callbacks for SpeechTestFragment and writes the outcome straight into
 * the fragment's fields. On the final result it parses the XML, then does one of two things. An
 * accepted result stores a score, word scores and a highlighted span on the current sentence and
 * posts message 3 to uiHandler. A rejected result counts a failure and resets the recording view.
 * Errors also reset the view, clear isEvaluating and count a failure, while the start and end of
 * speech only show short toasts.
 */
package com.galveren.ienglish.speech.fragment;

import android.os.Bundle;
import android.text.TextUtils;

import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.ise.result.xml.XmlResultParser;
import com.galveren.flippedjxb.utils.FlippedjxbUtils;
import com.galveren.ienglish.speech.model.SpeechSession;
import com.galveren.ienglish.speech.parser.SpeechUiHelper;

class EvaluatorCallback implements EvaluatorListener {
   final SpeechTestFragment fragment;

   EvaluatorCallback(SpeechTestFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onResult(EvaluatorResult result, boolean isLast) {
      // Partial results are ignored. So is the final one when evalType holds any other label, and
      // then isEvaluating stays set.
      if(isLast && this.fragment.evalType.equals("口语评测")) {
         this.fragment.isEvaluating = false;
         String ss = result.getResultString();
         // Concatenation turns a null result string into the text "null", so the empty check below
         // only catches an empty string.
         this.fragment.resultText = "" + ss;
         if(!TextUtils.isEmpty(this.fragment.resultText)) {
            XmlResultParser resultParser = new XmlResultParser();
            this.fragment.parsedResult = resultParser.parse(this.fragment.resultText);
            if(!this.fragment.parsedResult.is_rejected) {
            	this.fragment.usageStats.countSuccess();
            	// The total is scaled by 20 and truncated by the cast, so a total_score of 4.23
            	// gives 84.
            	this.fragment.currentScore = (int)(this.fragment.parsedResult.total_score * 20.0F);
            	this.fragment.wordScores = this.fragment.extractScores(this.fragment.parsedResult.sentences);
            	String[] tsl = this.fragment.wordScores[1].split(",");
            	// With exactly one word score, that word's score replaces the sentence total,
            	// scaled the same way.
            	if (tsl.length == 1) {
            		this.fragment.currentScore = (int)(Float.parseFloat(tsl[0]) * 20.0F);
            	}//保存最高分
            	// The sentence keeps its highest score across attempts, so a lower retry leaves
            	// bestScore unchanged.
            	if(((SpeechSession.Sentence2)this.fragment.sentences.get(this.fragment.currentIndex)).getBestScore() < this.fragment.currentScore){
            		((SpeechSession.Sentence2)this.fragment.sentences.get(this.fragment.currentIndex)).setBestScore(this.fragment.currentScore);
            	}
            	// Only an accepted result uses up a chance; rejected results and errors leave
            	// chancesLeft as it is.
            	--this.fragment.chancesLeft;
            	((SpeechSession.Sentence2)this.fragment.sentences.get(this.fragment.currentIndex)).setScores(this.fragment.wordScores);
            	((SpeechSession.Sentence2)this.fragment.sentences.get(this.fragment.currentIndex)).setSpannable(SpeechUiHelper.highlightResult(((SpeechSession.Sentence2)this.fragment.sentences.get(this.fragment.currentIndex)).getText(), this.fragment.wordScores));
            	// Message 3 makes UiHandler redraw the sentence, score and remaining chances from
            	// the fields set above.
            	this.fragment.uiHandler.sendEmptyMessage(3);
            } else {
            	this.fragment.usageStats.countFail();
            	this.fragment.evaluatorView.reset();
            	if(this.fragment.getActivity() != null){
            		FlippedjxbUtils.showToast(this.fragment.getActivity(), "检测到无音量或音量小", 1000);
            	}
            }
         } else {
        	this.fragment.usageStats.countFail();
        	// An empty result still posts 3, so the UI leaves the evaluating state with the score
        	// unchanged.
        	this.fragment.uiHandler.sendEmptyMessage(3);
         }
      }
   }

   @Override
   public void onError(SpeechError error) {
	   this.fragment.evaluatorView.reset();
	   this.fragment.isEvaluating = false;
	      if(this.fragment.getActivity() != null){
	    	  // This one error code gets the same low-volume toast as a rejected result; any other
	    	  // error shows the SDK's description.
	    	  if(error.getErrorCode() == 11401){
	    		  FlippedjxbUtils.showToast(this.fragment.getActivity(), "检测到无音量或音量小", 1000);
	    	  }else{
	    		  if(this.fragment.getActivity() != null){
	    			  FlippedjxbUtils.showToast(this.fragment.getActivity(), "出错了，" + error.getErrorDescription(), 1000);
	    		  }
	    	  }
	      }
	      this.fragment.usageStats.countFail();
   }

   @Override
   public void onEndOfSpeech() {
	   if(this.fragment.getActivity() != null){
		   FlippedjxbUtils.showToast(this.fragment.getActivity(), "正在评测", 800);
	   }
   }

   @Override
   public void onBeginOfSpeech() {
	   if(this.fragment.getActivity() != null){
		   FlippedjxbUtils.showToast(this.fragment.getActivity(), "请朗读", 800);
	   }
   }

   @Override
   public void onVolumeChanged(int volume, byte[] data) {
   }

   @Override
   public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
   }
}
