/*
 * Forwards progress messages to WordBaseFragment: code 16 carries an Integer in obj that is passed
 * to updateProgress, and other codes are ignored.
 */
package com.galveren.ienglish.speech.fragment;

import android.os.Handler;
import android.os.Message;

class WordBaseHandler extends Handler {
   final WordBaseFragment fragment;

   WordBaseHandler(WordBaseFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void handleMessage(Message msg) {
      if(msg.what == 16) {
         this.fragment.updateProgress(((Integer)msg.obj).intValue());
      }

   }
}
