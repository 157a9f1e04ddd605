/*
 * Runs the game's menu as one panel four screens wide, with the intro buttons, the mode choice,
 * levels 1 to 5 and levels 6 to 10 placed side by side, so paging only moves the panel's x.
 * onCreate builds all four pages, then places the level icons in rows, then sets the panel to the
 * starting page. onTouchDown sends a press to a handler by the identity of the touched view:
 * toggling settings in Config, starting a GameScreen, or sliding to another page. A touch that
 * hits no handled view starts a swipe that onTouchMove turns into a one-page slide. slide animates
 * on a background thread, and slideCount lets a newer slide stop an older one.
 */
package com.velmetor.batgirl.screen;

import android.graphics.Color;

import com.velmetor.batgirl.Config;
import com.velmetor.batgirl.GameContext;
import com.velmetor.batgirl.Level;
import com.velmetor.batgirl.R;
import com.velmetor.batgirl.ResourceFactory;
import com.velmetor.batgirl.logic.AdManager;
import com.velmetor.batgirl.sound.SoundManager.Sound;
import com.velmetor.batgirl.util.Util;
import com.velmetor.framework.event.TouchEvent;
import com.velmetor.framework.event.TouchListener;
import com.velmetor.framework.view.ImageView;
import com.velmetor.framework.view.Panel;
import com.velmetor.framework.view.Screen;
import com.velmetor.framework.view.TextView;
import com.velmetor.framework.view.View;

/**
 * Menu screen
 * 
 */
public class MenuScreen extends Screen implements TouchListener {
	
	/**
	 * Page indexes are 0-based, and page i covers panel x from i*screenWidth to (i+1)*screenWidth,
	 * so a panel x of -i*screenWidth shows it.
	 */
	public static final int PAGE_INTRO = 0;
	public static final int PAGE_MENU = 1;
	public static final int PAGE_FIRST_LEVELS = 2;
	public static final int PAGE_SECOND_LEVELS = 3;
	/**
	 * Sizes the panel and its background, and sets the upper limit for swipes.
	 */
	private final int PAGE_COUNT = 4;
	
	private int screenWidth;
	private int screenHeight;
	
	private ImageView logo;
	private ImageView playButton;
	private ImageView saveTheWorldButton;
	private ImageView kidsButton;
	private ImageView survivalButton;
	private TextView survivalScore;
	private ImageView soundButton;
	private ImageView musicButton;
	private ImageView exitButton;
	
	private ImageView level1;
	private ImageView level2;
	private ImageView level3;
	private ImageView level4;
	private ImageView level5;
	private ImageView level6;
	private ImageView level7;
	private ImageView level8;
	private ImageView level9;
	private ImageView level10;
	
	private ImageView levelStar1;
	private ImageView levelStar2;
	private ImageView levelStar3;
	private ImageView levelStar4;
	private ImageView levelStar5;
	private ImageView levelStar6;
	private ImageView levelStar7;
	private ImageView levelStar8;
	private ImageView levelStar9;
	private ImageView levelStar10;
	
	private ImageView message;
	/**
	 * While true, most touch handlers ignore presses and the back key is swallowed, until the
	 * message image itself is tapped.
	 */
	private boolean messageShown;
	
	/**
	 * Set by a touch-down that hits no handled view and cleared on touch-up or after one page
	 * change, so a swipe moves at most one page.
	 */
	private boolean sliding;
	/**
	 * Absolute x of that touch-down, which onTouchMove measures the drag distance from.
	 */
	private int slidingX;
	/** Counts slides; a slide's thread stops once a later slide has started. */
	private volatile int slideCount;
	
	private Config config;
	private AdManager adManager;
	private Panel panel;
	/**
	 * Read once in onCreate to pick opened or locked icons; the level tap handler reads a fresh
	 * value from config instead.
	 */
	private int lastLevelCompleted;
	
	/**
	 * Kept between 0 and PAGE_COUNT - 1 by the swipe clamps and the back key.
	 */
	private int currentPageIndex;
	
	/*
	 * Height of the ad view, used to lay out the level icons.
	 * Stays 0 until the level icons have been laid out with a measured ad.
	 */
	private int adHeight;
	
	/**
	 * Registers itself as the current screen at construction; pageIndex picks the page onCreate
	 * scrolls to.
	 */
	public MenuScreen(int screenWidth, int screenHeight, int pageIndex) {
		super(screenWidth, screenHeight);
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.currentPageIndex = pageIndex;
		
		GameContext.getInstance().setScreen(this);
	}

	@Override
	public void onCreate() {
		// config and adManager must be set before the pages are built and centerLevelIcons runs,
		// because both read them.
		GameContext.getInstance().getSoundManager().playMusic(Sound.MENU);
		
		config = GameContext.getInstance().getConfig();
		adManager = GameContext.getInstance().getAdManager();
        adManager.showAd();
		
		setTouchListener(this);
		
		lastLevelCompleted = config.getLastLevelCompleted();
		
		// The background is scaled to the whole panel width and pinned top-left, so it scrolls
		// together with the pages.
		panel = new Panel(screenWidth * PAGE_COUNT, screenHeight);
		panel.setBackgroundImageHorizontalAlignment(View.ALIGNMENT_LEFT);
		panel.setBackgroundImageVerticalAlignment(View.ALIGNMENT_TOP);
		panel.setBackgroundImage(ResourceFactory.createBackgroundImage(R.drawable.intro_background, screenWidth * PAGE_COUNT, screenHeight));
		
		/*
		 * Page 1
		 * =====================
		 */
		createPage1(panel);
		
		/*
		 * Page 2
		 * =====================
		 */
		createPage2(panel);
		
		/*
		 * Page 3
		 * =====================
		 */
		createPage3(panel);
		
		/*
		 * Page 4
		 * =====================
		 */
		createPage4(panel);

		// Must run after pages 3 and 4 exist, because it sets the vertical position of every level
		// icon and moves the stars onto them.
		centerLevelIcons();

		// set panel position
		panel.setX(-(currentPageIndex * screenWidth));
		
		// The panel is the only child of the content pane, so moving it scrolls every page at
		// once.
		getContentPane().addView(panel);
	}

	private void createPage1(Panel panel) {
		// logo
        logo = new ImageView(ResourceFactory.loadBitmap(R.drawable.menu_logo, ResourceFactory.Scale.FIT));
        logo.setCenterLocation(screenWidth / 2, screenHeight / 2);
        panel.addView(logo);
        
		// main buttons
		playButton = new ImageView(ResourceFactory.loadBitmap(R.drawable.play));
		playButton.setCenterLocation(screenWidth / 2, screenHeight / 2);
		panel.addView(playButton);
		
		exitButton = new ImageView(ResourceFactory.loadBitmap(R.drawable.exit));
		exitButton.setCenterLocation(screenWidth / 2, screenHeight - screenHeight / 6);
		panel.addView(exitButton);
		
		// music and sound buttons
		musicButton = new ImageView(ResourceFactory.loadBitmap(config.isMusicOn() ? R.drawable.music_on : R.drawable.music_off));
		// Centers the button at play's center y plus half the gap between the tops of play and
		// exit; with tops at 300 and 700 that is play's center + 200.
		musicButton.setCenterLocation(screenWidth / 4, playButton.getCenterY() + (exitButton.getY() - playButton.getY()) / 2);
		panel.addView(musicButton);
		
		soundButton = new ImageView(ResourceFactory.loadBitmap(config.isSoundOn() ? R.drawable.sound_on : R.drawable.sound_off));
		soundButton.setCenterLocation((int)(0.75 * screenWidth), playButton.getCenterY() + (exitButton.getY() - playButton.getY()) / 2);
		panel.addView(soundButton);
	}
	
	private void createPage2(Panel panel) {
		// Every widget on this page is offset by one screen width so that it sits on page index 1.
		int pageX = screenWidth;
		
		saveTheWorldButton = new ImageView(ResourceFactory.loadBitmap(R.drawable.save_the_world));
		saveTheWorldButton.setCenterLocation(pageX + screenWidth / 2, screenHeight / 4);
		panel.addView(saveTheWorldButton);
		
		kidsButton = new ImageView(ResourceFactory.loadBitmap(R.drawable.kids));
		kidsButton.setCenterLocation(pageX + screenWidth / 2, screenHeight / 2);
		panel.addView(kidsButton);
		
		survivalButton = new ImageView(ResourceFactory.loadBitmap(config.isSurvivalModeAvailable() ? R.drawable.survival : R.drawable.survival_locked));
		survivalButton.setCenterLocation(pageX + screenWidth / 2, (int)(0.75 * screenHeight));
		panel.addView(survivalButton);
		
		// The label is only made once a best score exists, so survivalScore stays null until then.
		if (config.getBestSurvivalScore() > 0) {
			// The label spans a full page width from pageX with centered text, and sits 30 px
			// below the top of the survival button.
			survivalScore = new TextView(getContentPane().getWidth(), 30);
			survivalScore.setLocation(pageX, survivalButton.getY() + 30);
			survivalScore.setHorizontalAlignment(View.ALIGNMENT_CENTER);
			survivalScore.setText(config.getBestSurvivalScore() + " Pts.");
			survivalScore.setTextSize(30);
			survivalScore.setBold(true);
			survivalScore.setTextColor(Color.YELLOW);
			panel.addView(survivalScore);
		}
	}
	
	private void createPage3(Panel panel) {
		int pageX = screenWidth * 2;
		
		// Only x is set here; y comes from centerLevelIcons. Level 1 is always open, and level n
		// is open once lastLevelCompleted >= n - 1.
		level1 = new ImageView(ResourceFactory.loadBitmap(R.drawable.level_button_opened1));
		level1.setCenterX(getContentPane().getWidth() / 2 + pageX);
		panel.addView(level1);
		// createStar returns null when the level has no gold or silver result.
		levelStar1 = createStar(1, level1);
		panel.addView(levelStar1);
		
		level2 = new ImageView(ResourceFactory.loadBitmap(lastLevelCompleted >= 1 ? R.drawable.level_button_opened2 : R.drawable.level_button_locked2));
		level2.setCenterX(getContentPane().getWidth() / 2 + pageX);
		panel.addView(level2);
		levelStar2 = createStar(2, level2);
		panel.addView(levelStar2);
		
		level3 = new ImageView(ResourceFactory.loadBitmap(lastLevelCompleted >= 2 ? R.drawable.level_button_opened3 : R.drawable.level_button_locked3));
		level3.setCenterX(getContentPane().getWidth() / 2 + pageX);
		panel.addView(level3);
		levelStar3 = createStar(3, level3);
		panel.addView(levelStar3);
		
		level4 = new ImageView(ResourceFactory.loadBitmap(lastLevelCompleted >= 3 ? R.drawable.level_button_opened4 : R.drawable.level_button_locked4));
		level4.setCenterX(getContentPane().getWidth() / 2 + pageX);
		panel.addView(level4);
		levelStar4 = createStar(4, level4);
		panel.addView(levelStar4);
		
		level5 = new ImageView(ResourceFactory.loadBitmap(lastLevelCompleted >= 4 ? R.drawable.level_button_opened5 : R.drawable.level_button_locked5));
		level5.setCenterX(getContentPane().getWidth() / 2 + pageX);
		panel.addView(level5);
		levelStar5 = createStar(5, level5);
		panel.addView(levelStar5);
	}
	
	private void createPage4(Panel panel) {
		int pageX = screenWidth * 3;
		
		level6 = new ImageView(ResourceFactory.loadBitmap(lastLevelCompleted >= 5 ? R.drawable.level_button_opened6 : R.drawable.level_button_locked6));
		level6.setCenterX(getContentPane().getWidth() / 2 + pageX);
		panel.addView(level6);
		levelStar6 = createStar(6, level6);
		panel.addView(levelStar6);
		
		level7 = new ImageView(ResourceFactory.loadBitmap(lastLevelCompleted >= 6 ? R.drawable.level_button_opened7 : R.drawable.level_button_locked7));
		level7.setCenterX(getContentPane().getWidth() / 2 + pageX);
		panel.addView(level7);
		levelStar7 = createStar(7, level7);
		panel.addView(levelStar7);
		
		level8 = new ImageView(ResourceFactory.loadBitmap(lastLevelCompleted >= 7 ? R.drawable.level_button_opened8 : R.drawable.level_button_locked8));
		level8.setCenterX(getContentPane().getWidth() / 2 + pageX);
		panel.addView(level8);
		levelStar8 = createStar(8, level8);
		panel.addView(levelStar8);
		
		level9 = new ImageView(ResourceFactory.loadBitmap(lastLevelCompleted >= 8 ? R.drawable.level_button_opened9 : R.drawable.level_button_locked9));
		level9.setCenterX(getContentPane().getWidth() / 2 + pageX);
		panel.addView(level9);
		levelStar9 = createStar(9, level9);
		panel.addView(levelStar9);
		
		level10 = new ImageView(ResourceFactory.loadBitmap(lastLevelCompleted >= 9 ? R.drawable.level_button_opened10 : R.drawable.level_button_locked10));
		level10.setCenterX(getContentPane().getWidth() / 2 + pageX);
		panel.addView(level10);
		levelStar10 = createStar(10, level10);
		panel.addView(levelStar10);
	}
	
	/**
	 * Picks a gold or silver star image from the stored completion status and returns null for any
	 * other status. It aligns the star to the icon's top-left, but centerLevelIcons aligns it
	 * again after the icon gets its final y.
	 */
	private ImageView createStar(int level, ImageView levelImage) {
		int completionStatus = config.getLevelCompletionStatus(level);
		int id;
        if (completionStatus == Config.LEVEL_COMPLETION_GOLD) {
        	// completed with gold
        	id = R.drawable.level_button_goldstar;
        } else if (completionStatus == Config.LEVEL_COMPLETION_SILVER) {
        	// completed with silver
        	id = R.drawable.level_button_silverstar;
        } else {
        	return null;
        }
        ImageView star = new ImageView(ResourceFactory.loadBitmap(id));
        
        alignStarToLevelIcon(star, levelImage);
        
        return star;
	}
	
	/**
	 * The null checks cover levels without a star.
	 */
	private void alignStarToLevelIcon(ImageView star, ImageView levelIcon) {
		if (star != null && levelIcon != null) {
			star.setX(levelIcon.getX());
			star.setY(levelIcon.getY());
		}
	}
	
	// call this when the ad is shown
	private void centerLevelIcons() {
		// Splits the content height, minus the ad and the top margin, into five equal rows, and
		// centers icon i at margin + partition*(2i-1)/2. Example: height 800, ad 100 gives
		// available 690 and partition 136; level 1 is centered at 78 and level 5 at 622. Both
		// level pages use the same rows.
		int verticalMargin = 10;	// margin from top
		
		// The height is kept so slide can redo this layout if the ad view had not been measured
		// yet (height 0).
		adHeight = adManager.getAdView().getHeight();
		
		int availableHeight = getContentPane().getHeight() - adHeight - verticalMargin;
		int partition = (availableHeight - verticalMargin) / 5;

		level1.setCenterY(verticalMargin + partition * (2 * 1 - 1) / 2);
		alignStarToLevelIcon(levelStar1, level1);
		level2.setCenterY(verticalMargin + partition * (2 * 2 - 1) / 2);
		alignStarToLevelIcon(levelStar2, level2);
		level3.setCenterY(verticalMargin + partition * (2 * 3 - 1) / 2);
		alignStarToLevelIcon(levelStar3, level3);
		level4.setCenterY(verticalMargin + partition * (2 * 4 - 1) / 2);
		alignStarToLevelIcon(levelStar4, level4);
		level5.setCenterY(verticalMargin + partition * (2 * 5 - 1) / 2);
		alignStarToLevelIcon(levelStar5, level5);
		
		level6.setCenterY(verticalMargin + partition * (2 * 1 - 1) / 2);
		alignStarToLevelIcon(levelStar6, level6);
		level7.setCenterY(verticalMargin + partition * (2 * 2 - 1) / 2);
		alignStarToLevelIcon(levelStar7, level7);
		level8.setCenterY(verticalMargin + partition * (2 * 3 - 1) / 2);
		alignStarToLevelIcon(levelStar8, level8);
		level9.setCenterY(verticalMargin + partition * (2 * 4 - 1) / 2);
		alignStarToLevelIcon(levelStar9, level9);
		level10.setCenterY(verticalMargin + partition * (2 * 5 - 1) / 2);
		alignStarToLevelIcon(levelStar10, level10);
	}

	@Override
	public void onDestroy() {
		// Stops sound and hides the ad shown in onCreate.
		GameContext.getInstance().getSoundManager().stop(true);
		
		// hide the ad
		adManager.hideAd();
	}
	
	/**
	 * pageIndex is a 1-based page number here: 2 centers the message on the mode page and 3 on the
	 * levels 1 to 5 page. Each call creates a new image and replaces the message field.
	 */
	private void showMessage(int imageResourceId, int pageIndex) {
		GameContext.getInstance().getSoundManager().playSound(Sound.ERROR);
		message = new ImageView(ResourceFactory.loadBitmap(imageResourceId, ResourceFactory.Scale.FIT));
		message.setCenterLocation((pageIndex - 1) * screenWidth + screenWidth / 2, screenHeight / 2);
		panel.addView(message);
		messageShown = true;
	}
	
	private void hideMessage() {
		panel.removeView(message);
		messageShown = false;
	}

	@Override
	public void onTouchDown(TouchEvent ev) {
		// Handlers compare the event source with the stored views by reference.
		if (ev.getSource() == playButton) {
			if (!messageShown) {
				GameContext.getInstance().getSoundManager().playSound(Sound.SELECT);
				// Keeps currentPageIndex in step with the PAGE_MENU target when pressed from the
				// intro page.
				++currentPageIndex;
				slide(PAGE_MENU);
			}
		} else if (ev.getSource() == musicButton) {
			if (!messageShown) {
				GameContext.getInstance().getSoundManager().playSound(Sound.SELECT);
				// The new music setting is saved before the music is stopped or the menu track
				// restarted.
				if (config.isMusicOn()) {
					config.setMusicOn(false);
					config.save();
					GameContext.getInstance().getSoundManager().stop(false);
					musicButton.setImage(ResourceFactory.loadBitmap(R.drawable.music_off));
				} else {
					config.setMusicOn(true);
					config.save();
					GameContext.getInstance().getSoundManager().playMusic(Sound.MENU);
					musicButton.setImage(ResourceFactory.loadBitmap(R.drawable.music_on));
				}
			}
		} else if (ev.getSource() == soundButton) {
			if (!messageShown) {
				GameContext.getInstance().getSoundManager().playSound(Sound.SELECT);
				// The image follows the state before the toggle: sound currently on shows
				// sound_off, then the flag is flipped and saved.
				if (config.isSoundOn()) {
					soundButton.setImage(ResourceFactory.loadBitmap(R.drawable.sound_off));
				} else {
					soundButton.setImage(ResourceFactory.loadBitmap(R.drawable.sound_on));
				}
				config.setSoundOn(!config.isSoundOn());
				config.save();
			}
		} else if (ev.getSource() == saveTheWorldButton) {
			if (!messageShown) {
				GameContext.getInstance().getSoundManager().playSound(Sound.SELECT);
				// Moves one page ahead, or two once levels 1 to 5 are all completed
				// (lastLevelCompleted >= 5), landing on the page with level 6.
				++currentPageIndex;
				if (lastLevelCompleted >= 5) {
					++currentPageIndex;
					slide(PAGE_SECOND_LEVELS);
				} else {
					slide(PAGE_FIRST_LEVELS);
				}
			}
		} else if (ev.getSource() == kidsButton) {
			// This handler does not check messageShown.
			GameContext.getInstance().getSoundManager().playSound(Sound.SELECT);
			GameContext.getInstance().getScreenManager().setScreen(new GameScreen(getContentPane().getWidth(), getContentPane().getHeight(),
					Level.MODE_KID));
		} else if (ev.getSource() == survivalButton || ev.getSource() == survivalScore) {
			if (!messageShown) {
				if (config.isSurvivalModeAvailable()) {
					GameContext.getInstance().getSoundManager().playSound(Sound.SELECT);
					GameContext.getInstance().getScreenManager().setScreen(new GameScreen(getContentPane().getWidth(), getContentPane().getHeight(),
							Level.MODE_SURVIVAL));
				} else {
					// A locked survival mode shows its message on the mode page.
					showMessage(R.drawable.cant_play_survival, 2);
				}
			}
		} else if (ev.getSource() == message) {
			GameContext.getInstance().getSoundManager().playSound(Sound.SELECT);
			hideMessage();
		} else if (ev.getSource() == level1 || ev.getSource() == level2 || ev.getSource() == level3 || ev.getSource() == level4
				|| ev.getSource() == level5 || ev.getSource() == level6 || ev.getSource() == level7 || ev.getSource() == level8
				|| ev.getSource() == level9 || ev.getSource() == level10 || ev.getSource() == levelStar1 || ev.getSource() == levelStar2
				|| ev.getSource() == levelStar3 || ev.getSource() == levelStar4 || ev.getSource() == levelStar5 || ev.getSource() == levelStar6
				|| ev.getSource() == levelStar7 || ev.getSource() == levelStar8 || ev.getSource() == levelStar9 || ev.getSource() == levelStar10) {
			if (!messageShown) {
				// Reads the current value from config rather than the field cached in onCreate.
				int lastLevelCompleted = config.getLastLevelCompleted();
				// selectedLevel stays 0 for a locked level. pageIndex is the 1-based page number
				// for showMessage: PAGE_SECOND_LEVELS (3) is the levels 1 to 5 page and +1 is the
				// levels 6 to 10 page.
				int selectedLevel = 0;
				int pageIndex = 0;
				
				if (ev.getSource() == level1 || ev.getSource() == levelStar1) {
					pageIndex = PAGE_SECOND_LEVELS;
					selectedLevel = 1;
				} else if (ev.getSource() == level2 || ev.getSource() == levelStar2) {
					pageIndex = PAGE_SECOND_LEVELS;
					// With lastLevelCompleted 3, levels 1 to 4 start and level 5 shows the locked
					// message.
					selectedLevel = lastLevelCompleted >= 1 ? 2 : 0;
				} else if (ev.getSource() == level3 || ev.getSource() == levelStar3) {
					pageIndex = PAGE_SECOND_LEVELS;
					selectedLevel = lastLevelCompleted >= 2 ? 3 : 0;
				} else if (ev.getSource() == level4 || ev.getSource() == levelStar4) {
					pageIndex = PAGE_SECOND_LEVELS;
					selectedLevel = lastLevelCompleted >= 3 ? 4 : 0;
				} else if (ev.getSource() == level5 || ev.getSource() == levelStar5) {
					pageIndex = PAGE_SECOND_LEVELS;
					selectedLevel = lastLevelCompleted >= 4 ? 5 : 0;
				} else if (ev.getSource() == level6 || ev.getSource() == levelStar6) {
					pageIndex = PAGE_SECOND_LEVELS + 1;
					selectedLevel = lastLevelCompleted >= 5 ? 6 : 0;
				} else if (ev.getSource() == level7 || ev.getSource() == levelStar7) {
					pageIndex = PAGE_SECOND_LEVELS + 1;
					selectedLevel = lastLevelCompleted >= 6 ? 7 : 0;
				} else if (ev.getSource() == level8 || ev.getSource() == levelStar8) {
					pageIndex = PAGE_SECOND_LEVELS + 1;
					selectedLevel = lastLevelCompleted >= 7 ? 8 : 0;	
				} else if (ev.getSource() == level9 || ev.getSource() == levelStar9) {
					pageIndex = PAGE_SECOND_LEVELS + 1;
					selectedLevel = lastLevelCompleted >= 8 ? 9 : 0;
				} else if (ev.getSource() == level10 || ev.getSource() == levelStar10) {
					pageIndex = PAGE_SECOND_LEVELS + 1;
					selectedLevel = lastLevelCompleted >= 9 ? 10 : 0;
				}
				
				if (selectedLevel != 0) {
					GameContext.getInstance().getSoundManager().playSound(Sound.SELECT);
					// The chosen level number is passed to GameScreen.
					GameContext.getInstance().getScreenManager().setScreen(new GameScreen(getContentPane().getWidth(), getContentPane().getHeight(),
							selectedLevel));
				} else {
					showMessage(R.drawable.level_locked, pageIndex);
				}
			}
		} else if (ev.getSource() == exitButton) {
			if (!messageShown) {
				// Exiting finishes the activity rather than changing screens.
				GameContext.getInstance().getGameActivity().finish();
			}
		} else {
			if (!messageShown) {
				// A touch on the background, logo or any other unhandled view starts a swipe.
				sliding = true;
				slidingX = ev.getAbsoluteX();
			}
		}
	}

	@Override
	public void onTouchUp(TouchEvent ev) {
		// Releasing the touch before the threshold leaves the page unchanged.
		sliding = false;
	}

	@Override
	public void onTouchMove(TouchEvent ev) {
		if (sliding) {
			// The threshold is 20 units scaled by the width factor, so a factor of 1.5 needs a 30
			// px drag. Dragging right goes back a page and dragging left goes forward.
			if (ev.getAbsoluteX() - slidingX >= 20 * ResourceFactory.getWidthFactor()) {
				// go back
				currentPageIndex--;
				// Clamped so a swipe past the first page slides back to page 0.
				if (currentPageIndex < 0) {
					currentPageIndex = 0;
				}
				slide(currentPageIndex);
				sliding = false;
			} else if (slidingX - ev.getAbsoluteX() >= 20 * ResourceFactory.getWidthFactor()) {
				// go forward
				currentPageIndex++;
				// Clamped so a swipe past the last page stays on the last page.
				if (currentPageIndex > (PAGE_COUNT - 1)) {
					currentPageIndex = (PAGE_COUNT - 1);
				}
				slide(currentPageIndex);
				sliding = false;
			}
		}
	}

	/**
	 * Returns true when the key was handled; false on the first page leaves the key to the caller.
	 */
	@Override
	public boolean onBackKey() {
		// if message shown, just ignore the key
		if (messageShown) {
			return true;
		}
		
		if (currentPageIndex > 0) {
			--currentPageIndex;
			slide(currentPageIndex);
			return true;
		}
		
		return false;
	}
	
	/**
	 * Moves panel x toward -screenWidth*pageIndex by 10×width factor every 5 ms on a new thread.
	 * Example: with factor 1 and width 480, page 0→1 takes 48 steps.
	 */
	private void slide(final int pageIndex) {
		// Redoes the row layout once the ad may have been measured, before the user reaches a
		// level page.
		if (adHeight == 0) {
			centerLevelIcons();
		}
		
		final int slideStepWidth = (int)(10 * ResourceFactory.getWidthFactor());
		// The thread compares this snapshot with the volatile slideCount, so a newer slide ends
		// this loop.
		final int slideNumber = ++slideCount;
		
		// slide to the page
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				int targetX = -(screenWidth * pageIndex);
				// The direction is chosen once from the panel's x at the start.
				if (panel.getX() > targetX) {
					while (panel.getX() > targetX && slideNumber == slideCount) {
						panel.setX(panel.getX() - slideStepWidth);
						Util.sleep(5);
					}
				} else {
					while (panel.getX() < targetX && slideNumber == slideCount) {
						panel.setX(panel.getX() + slideStepWidth);
						Util.sleep(5);
					}
				}
				
				// make sure the panel moves to the desired location when finished animation
				if (slideNumber == slideCount) {
					// Steps can overshoot the target, so the latest slide snaps the panel exactly;
					// a superseded slide does not.
					panel.setX(targetX);
				}
			}
		}).start();
	}
}
