/*
 * Each module opener (openSpeechByTest, openSpeechByPractice, openSpeechByTalk, openTape,
 * openVideo) comes in three forms that differ only in their last arguments: an OpenListener, a
 * ModuleListener, or a Serializable followed by an OpenListener. openBook adds forms with and
 * without an OPENBOOK_TYPE. DeleteFlippedResource has forms with and without a module name and a
 * DeleteSingleFileListener.
 */
package com.galveren.ienglish.Listener;

import android.content.Context;

import com.galveren.flippedjxb.sdk.Help.FlippedConstans;
import com.galveren.flippedjxb.sdk.Listener.DeleteSingleFileListener;
import com.galveren.flippedjxb.sdk.Listener.ModuleListener;
import com.galveren.flippedjxb.sdk.Listener.SynDownloadListener;
import com.galveren.flippedjxb.sdk.data.FileState;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The textbook SDK's entry for the host app: opens a book and its modules (speech, tape, video), and reads, syncs and
 * deletes the books on the device. Flippedjxb.getService(IFlipped.class) hands it out.
 */
public interface IFlipped {

    /**
     * The plainest form names only the book; the forms below add an opening type, an extra
     * Serializable, or both.
     */
    void openBook(Context context, String bookId, OpenListener openListener);

    void openBook(Context context, String bookId, FlippedConstans.OPENBOOK_TYPE openBookType, OpenListener openListener);

    /**
     * The only openBook form that reports through a ModuleListener instead of an OpenListener, and
     * it needs an opening type.
     */
    void openBook(Context context, String bookId, FlippedConstans.OPENBOOK_TYPE openBookType, ModuleListener moduleListener);

    void openBook(Context context, String bookId, Serializable serializable, OpenListener openListener);

    void openBook(Context context, String bookId, FlippedConstans.OPENBOOK_TYPE openBookType, Serializable serializable, OpenListener openListener);

    /**
     * Module openers name a module and a voice within the book; the test, practice and talk speech
     * entries take the same arguments.
     */
    void openSpeechByTest(Context context, String bookId, String moduleName, String voiceName, OpenListener openListener);

    void openSpeechByTest(Context context, String bookId, String moduleName, String voiceName, ModuleListener moduleListener);

    void openSpeechByTest(Context context, String bookId, String moduleName, String voiceName, Serializable serializable, OpenListener openListener);

    void openSpeechByPractice(Context context, String bookId, String moduleName, String voiceName, OpenListener openListener);

    void openSpeechByPractice(Context context, String bookId, String moduleName, String voiceName, ModuleListener moduleListener);

    void openSpeechByPractice(Context context, String bookId, String moduleName, String voiceName, Serializable serializable, OpenListener openListener);

    void openSpeechByTalk(Context context, String bookId, String moduleName, String voiceName, OpenListener openListener);

    void openSpeechByTalk(Context context, String bookId, String moduleName, String voiceName, ModuleListener moduleListener);

    void openSpeechByTalk(Context context, String bookId, String moduleName, String voiceName, Serializable serializable, OpenListener openListener);

    void openTape(Context context, String bookId, String moduleName, String voiceName, OpenListener openListener);

    void openTape(Context context, String bookId, String moduleName, String voiceName, ModuleListener moduleListener);

    void openTape(Context context, String bookId, String moduleName, String voiceName, Serializable serializable, OpenListener openListener);

    void openVideo(Context context, String bookId, String moduleName, String voiceName, OpenListener openListener);

    void openVideo(Context context, String bookId, String moduleName, String voiceName, ModuleListener moduleListener);

    void openVideo(Context context, String bookId, String moduleName, String voiceName, Serializable serializable, OpenListener openListener);

    /**
     * Returns a FileState for one book, the only per-book query here that answers directly instead
     * of through a listener.
     */
    FileState getBookState(Context context, String bookId);

    void syncBookInfo(Context context, String bookId);

    /**
     * Unlike syncBookInfo, this sync takes no book id and reports to a SynDownloadListener.
     */
    void syncDownloadInfo(Context context, SynDownloadListener synDownloadListener);

    /**
     * Two forms name just the book and two also name a module; only the DeleteSingleFileListener
     * forms give a callback.
     */
    void DeleteFlippedResource(Context context, String bookId);

    void DeleteFlippedResource(Context context, String bookId, DeleteSingleFileListener deleteSingleFileListener);

    void DeleteFlippedResource(Context context, String bookId, String moduleName);

    void DeleteFlippedResource(Context context, String bookId, String moduleName, DeleteSingleFileListener deleteSingleFileListener);

    ArrayList<String> getAllBooks(Context context);
}
