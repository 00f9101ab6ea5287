/*
 * Builds one child view per area for the current mode, each view remembering what it stands for. A
 * tap goes first through a download check and is then routed by the area's type. The setters must
 * be called before startOverlay, which rebuilds all children, and updatePosition must be called
 * again on each zoom or pan. Reading aloud chains through read and the player's completion
 * callback; the reading field tells a live callback from one left over after a tap or stopOverlay.
 * All areas share the single AudioPlayer, so starting one sound ends any other.
 */
package com.galveren.flippedjxb.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaPlayer;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import com.galveren.flippedjxb.activity.BookContentActivity;
import com.galveren.flippedjxb.listener.MusicStateListener;
import com.galveren.flippedjxb.listener.YuanWenListener;
import com.galveren.flippedjxb.sdk.R;
import com.galveren.flippedjxb.sdk.config.BookConfig;
import com.galveren.flippedjxb.sdk.data.BookInfoState;
import com.galveren.flippedjxb.sdk.data.ModuleStore;
import com.galveren.flippedjxb.sdk.data.SpeechReadMode;
import com.galveren.flippedjxb.sdk.model.SpeechConfig;
import com.galveren.flippedjxb.sdk.player.AudioPlayer;
import com.galveren.flippedjxb.sdk.util.DataCache;
import com.galveren.ienglish.book.bean.bookinfo.ClickReadAttrEntity;
import com.galveren.ienglish.book.bean.bookinfo.FanyiAttrEntity;
import com.galveren.ienglish.book.bean.bookinfo.MenuAttriEntity;
import com.galveren.ienglish.book.bean.bookinfo.MenuItemAttrEntity;
import com.galveren.ienglish.book.bean.bookinfo.SpeechReadEntity;
import com.galveren.ienglish.book.bean.bookinfo.WordAttrEntity;
import com.galveren.ienglish.book.bean.bookinfo.YyzsAttrEntity;

import java.util.ArrayList;
import java.util.Map;

/**
 * The areas of a page over its picture, for the reader's mode (BookContentActivity.bookInfoState): tap-to-read areas
 * play their audio; read-aloud sentences play in turn (one, repeated, or all and then the next page) with their
 * translation; translate, word and grammar areas show their text; a page menu's sound items play in the reader's music
 * view. The tapped area is selected. Each area keeps its
 * place in book units under the tags x, y, width, height; updatePosition places them on the zoomed picture. A page of
 * a module that is not on the device asks for its download (or its purchase) instead.
 */
public class BookInfoRelativeLayout extends RelativeLayout {
    /**
     * Each list is given by a setter and may stay null; a null list lays out no areas.
     */
    private ArrayList<ClickReadAttrEntity> clickReadAttrEntity;
    private ArrayList<FanyiAttrEntity> fanyiAttrEntityArrayList;
    private ArrayList<WordAttrEntity> wordAttrEntityArrayList;
    private ArrayList<YyzsAttrEntity> yyzsAttrEntityArrayList;
    private ArrayList<MenuAttriEntity> menuItemList;
    private ArrayList<SpeechReadEntity> speechReadEntityArrayList;
    /**
     * Translation text, keyed by the translate area's cid.
     */
    private Map<String, String> translationMap;
    /**
     * Grammar notes, keyed by the grammar area's cid; onArea joins the first two entries of the
     * array.
     */
    private Map<String, String[]> languageMap;
    /**
     * onArea and read call it without a null check, so it must be set before any area is tapped or
     * read.
     */
    private YuanWenListener updateListener;
    private BookConfig config;
    /**
     * Last zoom from updatePosition; addArea uses it so areas built after a zoom start in place.
     * Before any call, scale is 1 with no offset.
     */
    private float scale = 1, offsetX, offsetY;
    /**
     * Index of the sentence being read aloud, or -1 when none is.
     */
    private int reading = -1;
    /**
     * Plays already finished of the current sentence in repeat mode.
     */
    private int repeated;

    public BookInfoRelativeLayout(Context context) {
        super(context);
    }

    public void setClickReadAttrEntity(ArrayList<ClickReadAttrEntity> clickReadAttrEntity) {
        this.clickReadAttrEntity = clickReadAttrEntity;
    }

    public void setFanyiAttrEntityArrayList(ArrayList<FanyiAttrEntity> list) {
        this.fanyiAttrEntityArrayList = list;
    }

    public void setWordAttrEntityArrayList(ArrayList<WordAttrEntity> list) {
        this.wordAttrEntityArrayList = list;
    }

    public void setYyzsAttrEntityArrayList(ArrayList<YyzsAttrEntity> list) {
        this.yyzsAttrEntityArrayList = list;
    }

    public void setMenuItemList(ArrayList<MenuAttriEntity> menuItemList) {
        this.menuItemList = menuItemList;
    }

    public void setSpeechReadEntityArrayList(ArrayList<SpeechReadEntity> list) {
        this.speechReadEntityArrayList = list;
    }

    public void setTranslationMap(Map<String, String> translationMap) {
        this.translationMap = translationMap;
    }

    public void setLanguageMap(Map<String, String[]> languageMap) {
        this.languageMap = languageMap;
    }

    public void setUpdateListener(YuanWenListener updateListener) {
        this.updateListener = updateListener;
    }

    public void setConfig(BookConfig config) {
        this.config = config;
    }

    /** Lays out the areas of the current mode; in serial reading the page reads itself from its first sentence. */
    public void startOverlay() {
        // Stopping first sets reading to -1, so a completion left from the old layout is ignored.
        stopOverlay();
        removeAllViews();
        // The mode is read only here; after it changes, startOverlay has to run again.
        BookInfoState state = BookContentActivity.bookInfoState;
        if (state == BookInfoState.CONCATEREADE) {
            if (speechReadEntityArrayList != null) {
                for (int i = 0; i < speechReadEntityArrayList.size(); i++) {
                    SpeechReadEntity e = speechReadEntityArrayList.get(i);
                    // The area is the sentence's Integer index. Children are added in order after
                    // removeAllViews, so child i is sentence i, which read relies on to select it.
                    addArea(e.getX(), e.getY(), e.getWidth(), e.getHeight(), i);
                }
            }
            // Serial mode starts at once; the other modes wait for a tap.
            if (speechConfig().getMode() == SpeechReadMode.SERIALREAD.value()) read(0);
        } else if (state == BookInfoState.TRANSLATE) {
            if (fanyiAttrEntityArrayList != null) {
                for (FanyiAttrEntity e : fanyiAttrEntityArrayList) addArea(e.getX(), e.getY(), e.getWidth(), e.getHeight(), e);
            }
        } else if (state == BookInfoState.WORD) {
            if (wordAttrEntityArrayList != null) {
                for (WordAttrEntity e : wordAttrEntityArrayList) addArea(e.getX(), e.getY(), e.getWidth(), e.getHeight(), e);
            }
        } else if (state == BookInfoState.LANGUAGE) {
            if (yyzsAttrEntityArrayList != null) {
                for (YyzsAttrEntity e : yyzsAttrEntityArrayList) addArea(e.getX(), e.getY(), e.getWidth(), e.getHeight(), e);
            }
        } else {
            // Any other state, tap-to-read included, shows tap areas and menus.
            if (clickReadAttrEntity != null) {
                for (ClickReadAttrEntity e : clickReadAttrEntity) addArea(e.getX(), e.getY(), e.getWidth(), e.getHeight(), e);
            }
            if (menuItemList != null) {
                for (MenuAttriEntity e : menuItemList) {
                    // A menu without items gets no area.
                    if (e.getMenuItemList() != null) addArea(e.getX(), e.getY(), e.getWidth(), e.getHeight(), e);
                }
            }
        }
    }

    /** Stops the page's audio and clears the selection. */
    public void stopOverlay() {
        reading = -1;
        AudioPlayer.getInstance().stop();
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).setSelected(false);
    }

    public void updatePosition(float scale, float offsetX, float offsetY) {
        this.scale = scale;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            // Reads the book-unit place stored by addArea; a child added any other way has no such
            // tags and would throw here.
            int x = (Integer) view.getTag(R.id.x);
            int y = (Integer) view.getTag(R.id.y);
            LayoutParams params = (LayoutParams) view.getLayoutParams();
            params.width = Math.round((Integer) view.getTag(R.id.width) * scale);
            params.height = Math.round((Integer) view.getTag(R.id.height) * scale);
            // Example: x 100, width 50, scale 2 and offsetX 30 give a left margin of 230 and a
            // width of 100.
            params.setMargins(Math.round(x * scale + offsetX), Math.round(y * scale + offsetY), -255, -255);
            view.setLayoutParams(params);
        }
    }

    private void addArea(int x, int y, int width, int height, final Object area) {
        View view = new View(getContext());
        view.setTag(R.id.x, x);
        view.setTag(R.id.y, y);
        view.setTag(R.id.width, width);
        view.setTag(R.id.height, height);
        // Android's StateListDrawable uses the first matching state, so the selected color must
        // come before the empty set, which matches every state.
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(Color.argb(90, 255, 152, 0)));
        background.addState(new int[0], new ColorDrawable(Color.argb(40, 33, 150, 243)));
        view.setBackground(background);
        LayoutParams params = new LayoutParams(Math.round(width * scale), Math.round(height * scale));
        params.setMargins(Math.round(x * scale + offsetX), Math.round(y * scale + offsetY), -255, -255);
        view.setLayoutParams(params);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onArea(v, area);
            }
        });
        addView(view);
    }

    private void onArea(View view, Object area) {
        // The download check comes first, so a tap on a missing module neither stops audio nor
        // moves the selection.
        if (needsDownload()) {
            updateListener.onDownloadRequired();
            return;
        }
        // Clears the last area's audio and selection before this one takes over.
        stopOverlay();
        view.setSelected(true);
        if (area instanceof ClickReadAttrEntity) {
            // The tap area's text is used as the path of its audio file.
            AudioPlayer.getInstance().play(((ClickReadAttrEntity) area).getText(), null);
        } else if (area instanceof Integer) {
            read((Integer) area);
        } else if (area instanceof FanyiAttrEntity) {
            // A missing cid passes null text on.
            String text = translationMap == null ? null : translationMap.get(((FanyiAttrEntity) area).getCid());
            updateListener.onSpeechModeChanged(SpeechReadMode.TRANSLATE, text);
        } else if (area instanceof WordAttrEntity) {
            updateListener.onSpeechModeChanged(SpeechReadMode.TRANSLATE, ((WordAttrEntity) area).getText());
        } else if (area instanceof YyzsAttrEntity) {
            String[] grammar = languageMap == null ? null : languageMap.get(((YyzsAttrEntity) area).getCid());
            // Joins the two parts with "</TEXTFORMAT>"; a missing cid passes null.
            updateListener.onOriginalText(grammar == null ? null : grammar[0] + "</TEXTFORMAT>" + grammar[1]);
        } else if (area instanceof MenuAttriEntity && getContext() instanceof MusicStateListener) {
            showMenu(view, (MenuAttriEntity) area);
        }
    }

    /** A page menu lists its sound items by name; the chosen one plays in the reader's music view. */
    private void showMenu(View anchor, MenuAttriEntity menu) {
        PopupMenu popup = new PopupMenu(getContext(), anchor);
        for (final MenuItemAttrEntity item : menu.getMenuItemList()) {
            // matches needs the whole action to match, so "Read" is left out but "ReadAll" is
            // listed.
            if (item.getAction().matches("PlayFlash|FollowRead|Read|RolePlay|Recite")) continue;
            popup.getMenu().add(item.getName()).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    ((MusicStateListener) getContext()).onMusicChanged(true, item.getFile());
                    return true;
                }
            });
        }
        popup.show();
    }

    /** Reads sentence index aloud, then (by the mode) repeats it, stops, or reads on; past the last one the page turns. */
    private void read(final int index) {
        if (speechReadEntityArrayList == null || index >= speechReadEntityArrayList.size()) {
            reading = -1;
            // Only an index above 0 turns the page: with 3 sentences in serial mode read(3) flips,
            // but an empty page started at read(0) does not.
            if (index > 0) updateListener.onSpeechModeChanged(SpeechReadMode.FLIPP, null);
            return;
        }
        // A repeat calls read with the same index and keeps the count; a new index starts it at 0.
        if (index != reading) repeated = 0;
        reading = index;
        // Child i is sentence i here, so only this sentence's area is selected.
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).setSelected(i == index);
        SpeechReadEntity sentence = speechReadEntityArrayList.get(index);
        // Settings are read once per sentence and captured, so a change takes effect from the next
        // sentence.
        final SpeechConfig speech = speechConfig();
        if (speech.isTranslate()) updateListener.onSpeechModeChanged(SpeechReadMode.TRANSLATE, sentence.getTranslate());
        AudioPlayer.getInstance().play(sentence.getMp3(), new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // A later tap or stopOverlay has changed reading, so this stale completion does
                // nothing.
                if (reading != index) return;
                // With rate 3: after the first play repeated becomes 1 and it replays, after the
                // second it becomes 2 and it replays, and after the third it becomes 3 and reading
                // ends. A rate of 0 or below plays once.
                if (speech.getMode() == SpeechReadMode.REPEAT.value() && ++repeated < Math.max(1, speech.getRate())) {
                    read(index);
                } else if (speech.getMode() == SpeechReadMode.SERIALREAD.value()) {
                    // Moves to the next sentence; past the last one, read turns the page.
                    read(index + 1);
                } else {
                    reading = -1;
                }
            }
        });
        // play catches its errors and leaves getPlaying null, which is how a missing or unreadable
        // audio file is reported here.
        if (AudioPlayer.getInstance().getPlaying() == null) {
            updateListener.onSpeechModeChanged(SpeechReadMode.ERROR, "音频文件丢失");
        }
    }

    private SpeechConfig speechConfig() {
        SpeechConfig speech = DataCache.getInstance(getContext()).get("speech");
        // Nothing stored yet gives a fresh SpeechConfig with its default values.
        return speech != null ? speech : new SpeechConfig();
    }

    private boolean needsDownload() {
        // True only when a config is set, its module is not "MODULE 1 - Unit 1", that module is in
        // the download list, and ModuleStore does not report its "bookId%module" entry as
        // downloaded.
        return config != null && !config.getModuleName().equals("MODULE 1 - Unit 1")
                && config.getDownloadModules().contains(config.getModuleName())
                && !ModuleStore.isDownloaded(getContext(), config.getBookId() + "%" + config.getModuleName());
    }

}
