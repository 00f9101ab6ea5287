/*
 * Applies UI changes for SpeechTestFragment, chosen by message code; LoadWordsTask posts its
 * result code and EvaluatorCallback posts 3. Code 1 sets up the current sentence with three fresh
 * chances, and 3 shows the last evaluation. Codes 4 and 5 dismiss the loading dialog and switch
 * bottom-bar buttons depending on SpeechActivity.isAutoPlay, and other codes do nothing. Every
 * case reads fragment fields directly, so those fields must be set before the message is sent.
 */
package com.galveren.ienglish.speech.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.galveren.ienglish.speech.R;
import com.galveren.ienglish.speech.activity.SpeechActivity;
import com.galveren.ienglish.speech.model.SpeechSession;

class UiHandler extends Handler {
   final SpeechTestFragment fragment;

   UiHandler(SpeechTestFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void handleMessage(Message msg) {
      switch(msg.what) {
      case 1:
         // Each sentence starts with three attempts and a displayed score of 0; EvaluatorCallback
         // decrements the count per accepted result.
         this.fragment.chancesLeft = 3;
         this.fragment.currentScore = 0;
         this.fragment.actionButton.setEnabled(false);
         this.fragment.actionButton.setBackgroundResource(R.drawable.ienglish_fragment_speech_test_grey);
         // Only the part before the first "-" is shown, so "Unit 1-Lesson 2" shows "Unit 1". A
         // title that starts with "-" or has none is shown whole.
         final int index = this.fragment.title.indexOf("-");
         if (index > 0) {
            this.fragment.titleView.setText(this.fragment.title.substring(0, index));
         } else {
            this.fragment.titleView.setText(this.fragment.title);
         }

         // The position is shown one-based, so index 0 of 10 sentences reads "1/10".
         this.fragment.indexView.setText(this.fragment.currentIndex + 1 + "/" + this.fragment.sentences.size());
         this.fragment.sentenceView.setText(((SpeechSession.Sentence2)this.fragment.sentences.get(this.fragment.currentIndex)).getText());
         this.fragment.recordingLayout.setVisibility(View.VISIBLE);
         this.fragment.doneLayout.setVisibility(View.GONE);
         if(! SpeechActivity.isAutoPlay){
        	 this.fragment.bottomBar.setRecordEnabled(false);
         }
         if(this.fragment.loadingDialog != null && this.fragment.loadingDialog.isShowing()){
        	 this.fragment.loadingDialog.dismiss();
         }
         // showNextSentence runs only for later sentences; the first sentence of a round is shown
         // without it.
         if (this.fragment.currentIndex != 0) {
            this.fragment.showNextSentence();
         }
         break;
      case 3:
         // The coloured span is used only when highlighting is on and an evaluation has stored
         // one; otherwise the plain text is shown.
         if (this.fragment.settings.isHighlightEnabled()) {
            if (((SpeechSession.Sentence2)this.fragment.sentences.get(this.fragment.currentIndex)).getSpannable() == null) {
               this.fragment.sentenceView.setText(((SpeechSession.Sentence2)this.fragment.sentences.get(this.fragment.currentIndex)).getText());
            } else {
               this.fragment.sentenceView.setText(((SpeechSession.Sentence2)this.fragment.sentences.get(this.fragment.currentIndex)).getSpannable(), TextView.BufferType.SPANNABLE);
            }
         } else {
            this.fragment.sentenceView.setText(((SpeechSession.Sentence2)this.fragment.sentences.get(this.fragment.currentIndex)).getText());
         }
         this.fragment.evaluatorView.reset();
         this.fragment.actionButton.setEnabled(true);
         this.fragment.actionButton.setBackgroundResource(R.drawable.ienglish_fragment_speech_test_blue);
         this.fragment.scoreView.setText("" + this.fragment.currentScore);
         this.fragment.hintView.setText("您还有" + this.fragment.chancesLeft + "次机会，目前最高分为" + ((SpeechSession.Sentence2)this.fragment.sentences.get(this.fragment.currentIndex)).getBestScore());
         // Both branches switch to the done layout; only on the last sentence does the action
         // button get the finish label.
         if (this.fragment.currentIndex == this.fragment.sentences.size() - 1) {
            this.fragment.recordingLayout.setVisibility(View.GONE);
            this.fragment.doneLayout.setVisibility(View.VISIBLE);
            this.fragment.actionButton.setText("完 成");
         } else {
        	this.fragment.recordingLayout.setVisibility(View.GONE);
            this.fragment.doneLayout.setVisibility(View.VISIBLE);
         }
         break;
      case 4:
    	  // In auto-play mode the play button is disabled. Otherwise recording is enabled again,
    	  // after case 1 disabled it.
    	  if(SpeechActivity.isAutoPlay){
    		  if(this.fragment.loadingDialog != null && this.fragment.loadingDialog.isShowing()){
    			  this.fragment.loadingDialog.dismiss();
    		  }
    		  this.fragment.bottomBar.setPlayEnabled(false);
    	  }else{
    		 	if(this.fragment.loadingDialog != null && this.fragment.loadingDialog.isShowing()){
    			  this.fragment.loadingDialog.dismiss();
    		  }
    		  this.fragment.bottomBar.setRecordEnabled(true);
    	  }
         break;
      case 5:
    	  if(this.fragment.loadingDialog != null && this.fragment.loadingDialog.isShowing()){
    		  this.fragment.loadingDialog.dismiss();
    	  }
    	  this.fragment.bottomBar.setPlayEnabled(true);
         break;
      }

   }
}
