/*
 * Picks the sentences for one test round and reports back by posting checkWordsState's result code
 * to the fragment's uiHandler. Only code 1 fills the list: all words when there are at most 10,
 * otherwise 10 drawn at random.
 */
package com.galveren.ienglish.speech.fragment;

import java.util.ArrayList;
import java.util.Random;

class LoadWordsTask implements Runnable {
   final SpeechTestFragment fragment;

   LoadWordsTask(SpeechTestFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void run() {
      this.fragment.currentIndex = 0;
      this.fragment.sentences.clear();
      int res = this.fragment.checkWordsState();
      if(res == 1) {
         if(this.fragment.wordBank.getWords().size() <= 10) {
            // clone makes a shallow copy of the list, so later changes to the round's list leave
            // the word bank's list as it was.
            this.fragment.sentences = (ArrayList)((ArrayList)this.fragment.wordBank.getWords()).clone();
         } else {
            Random rand = new Random();

            for(int i = 0; i < 10; ++i) {
               int index = rand.nextInt(this.fragment.wordBank.getWords().size());
               this.fragment.sentences.add(this.fragment.wordBank.getWords().get(index));
               // Removing each drawn word prevents duplicates within the round, but it also
               // shrinks the bank itself.
               this.fragment.wordBank.getWords().remove(index);
            }
         }
      }

      this.fragment.uiHandler.sendEmptyMessage(res);
   }
}
