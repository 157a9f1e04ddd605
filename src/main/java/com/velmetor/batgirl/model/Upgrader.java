/*
 * Runs the pre-game shop panel where the player spends credits on a defence line, turrets and oil
 * spills, then starts the game. A tap on a menu row checks the limit and the price, hides the menu
 * and either adds the bonus and opens a confirm dialog, or opens a placement template that reports
 * back through a listener callback. Each path ends in a callback that keeps or removes the added
 * bonus, resets the pending price and shows the menu again. The pending price is held in
 * creditsToSpend and is deducted from the displayed credits only inside setBonusCount, which every
 * return to the menu also calls.
 */
package com.velmetor.batgirl.model;

import android.graphics.Bitmap;

import com.velmetor.batgirl.GameContext;
import com.velmetor.batgirl.R;
import com.velmetor.batgirl.ResourceFactory;
import com.velmetor.batgirl.logic.BonusManager;
import com.velmetor.batgirl.model.bonus.OilSpill;
import com.velmetor.batgirl.model.bonus.Turret;
import com.velmetor.batgirl.sound.SoundManager;
import com.velmetor.framework.event.TouchEvent;
import com.velmetor.framework.event.TouchListener;
import com.velmetor.framework.view.ImageView;
import com.velmetor.framework.view.Panel;
import com.velmetor.framework.view.Screen;
import com.velmetor.framework.view.TextView;

public class Upgrader extends Panel implements TouchListener,
		TurretTemplate.TurretSelectionListener, OilSpillTemplate.OilSpillSelectionListener,
		ConfirmDialog.ConfirmListener {

	private ImageView noMoreUpgrades;
	private ImageView noEnoughCredit;
	private TextView credits;
	private TextView defences;
	private TextView turrets;
	private TextView spills;
	/**
	 * Price of the purchase in progress; setBonusCount subtracts it, so it must be zero whenever
	 * the menu is only being refreshed.
	 */
	private int creditsToSpend;
	private enum Upgrade {DEFENCE_LINE, TURRET, OIL_SPILL};
	/**
	 * Tells onOption which bonus a refusal in the confirm dialog must remove.
	 */
	private Upgrade upgrade;
	/**
	 * Turret placed automatically on the free side when one turret already exists; removed if the
	 * purchase is refused.
	 */
	private Turret turretAdded;
	/**
	 * True while an overlay covers the menu; touches on the menu rows are ignored then.
	 */
	private boolean templateOpen;
	private ConfirmDialog confirmDialog;
	private StartGameListener listener;
	private Bitmap backgroundImage;
	private Screen parent;

	public interface StartGameListener {
		void onStartGame();
	}

	/**
	 * Starts from the configured credits and is only lowered in setBonusCount.
	 */
	private int creditsAvailable;

	public Upgrader(Screen parent, int width, int height, Bitmap backgroundImage) {
		super(width, height);
		this.parent = parent;
		this.backgroundImage = backgroundImage;
		init();
	}

	/**
	 * Text sizes equal the view heights, so the text fills each label's line.
	 */
	private void init() {
		setTouchListener(this);

		creditsAvailable = GameContext.getInstance().getConfig().getCredits();

		setBackgroundImage(backgroundImage);

		// credits
		credits = new TextView((int) (0.27 * getWidth()),
				(int) (0.05 * getHeight()));
		credits.setLocation((int) (0.46 * getWidth()), (int) (0.4 * getHeight()));
		credits.setTextSize(credits.getHeight());
		credits.setHorizontalAlignment(ALIGNMENT_RIGHT);
		credits.setBold(true);

		addView(credits);

		// bonus count
		defences = new TextView((int) (getWidth() * 0.0625),
				(int) (getHeight() * 0.0375));
		defences.setLocation((int) (getWidth() * 0.21042), (int) (0.49125 * getHeight()));

		defences.setTextSize(defences.getHeight());
		defences.setHorizontalAlignment(ALIGNMENT_CENTER);
		defences.setBold(true);

		addView(defences);

		turrets = new TextView((int) (getWidth() * 0.0625),
				(int) (getHeight() * 0.0375));
		turrets.setLocation((int) (getWidth() * 0.21042), (int) (0.56125 * getHeight()));

		turrets.setTextSize(turrets.getHeight());
		turrets.setHorizontalAlignment(ALIGNMENT_CENTER);
		turrets.setBold(true);

		addView(turrets);

		spills = new TextView((int) (getWidth() * 0.0625),
				(int) (getHeight() * 0.0375));
		spills.setLocation((int) (getWidth() * 0.21042), (int) (0.62875 * getHeight()));

		spills.setTextSize(spills.getHeight());
		spills.setHorizontalAlignment(ALIGNMENT_CENTER);
		spills.setBold(true);

		addView(spills);

		// creditsToSpend is still 0 here, so this only fills in the current counts.
		setBonusCount();
	}

	/**
	 * Deducts the pending price, then shows the credits and the counts read back from the bonus
	 * manager. Example: 250 credits with a 200 turret pending leaves 50; with nothing pending the
	 * credits stay unchanged.
	 */
	private void setBonusCount() {
		creditsAvailable-=creditsToSpend;
		credits.setText(String.valueOf(creditsAvailable));
		defences.setText(GameContext.getInstance().getLevel().getBonusManager()
				.isDefenceLineExisting() ? "1" : "0");
		turrets.setText(String.valueOf(GameContext.getInstance().getLevel()
				.getBonusManager().getTurretCount()));
		spills.setText(String.valueOf(GameContext.getInstance().getLevel()
				.getBonusManager().getOilSpillCount()));
	}

	private void hideUpgrader() {
		templateOpen = true;
		setBackgroundImage(null);
		credits.setVisibility(INVISIBLE);
		defences.setVisibility(INVISIBLE);
		turrets.setVisibility(INVISIBLE);
		spills.setVisibility(INVISIBLE);
	}
	
	/**
	 * Refreshes the labels first; callers reset creditsToSpend beforehand so that nothing is
	 * charged twice.
	 */
	private void showUpgrader() {
		templateOpen = false;
		setBonusCount();
		setBackgroundImage(backgroundImage);
		credits.setVisibility(VISIBLE);
		defences.setVisibility(VISIBLE);
		turrets.setVisibility(VISIBLE);
		spills.setVisibility(VISIBLE);
		bringForward();
	}
	
	/**
	 * Centred on the parent screen's content pane rather than on this panel.
	 */
	private void showConfirmDialog() {
		confirmDialog = new ConfirmDialog(ResourceFactory.loadBitmap(
				R.drawable.buy_upgrade, ResourceFactory.Scale.FIT));
		confirmDialog.setCenterLocation(parent.getContentPane().getWidth() / 2,
				parent.getContentPane().getHeight() / 2);
		confirmDialog.setConfirmListener(this);
		parent.getContentPane().addView(confirmDialog);
	}

	private void showNoMoreUpgrades() {
		GameContext.getInstance().getSoundManager().playSound(SoundManager.Sound.ERROR);
		hideUpgrader();
		noMoreUpgrades = new ImageView(ResourceFactory.loadBitmap(
				R.drawable.no_more_upgrades, ResourceFactory.Scale.FIT));
		noMoreUpgrades
		.setCenterLocation(parent.getContentPane().getWidth() / 2, parent.getContentPane()
						.getHeight() / 2);
		// This panel handles taps on the message, so tapping it closes the message through
		// onTouchDown.
		noMoreUpgrades.setTouchListener(this);
		parent.getContentPane().addView(noMoreUpgrades);
	}

	private void showNoEnoughCredit() {
		GameContext.getInstance().getSoundManager().playSound(SoundManager.Sound.ERROR);
		hideUpgrader();
		noEnoughCredit = new ImageView(ResourceFactory.loadBitmap(
				R.drawable.no_enough_credit, ResourceFactory.Scale.FIT));
		noEnoughCredit
				.setCenterLocation(parent.getContentPane().getWidth() / 2, parent.getContentPane()
						.getHeight() / 2);
		noEnoughCredit.setTouchListener(this);
		parent.getContentPane().addView(noEnoughCredit);
	}
	
	/**
	 * A defence line costs 200 and at most one can exist. It is added before the dialog opens and
	 * removed again in onOption if the player refuses.
	 */
	private void buyDefence() {
		if(GameContext.getInstance().getLevel().getBonusManager()
				.isDefenceLineExisting()) {
			showNoMoreUpgrades();
		} else {
			creditsToSpend = 200;
			if(creditsAvailable<creditsToSpend) {
				// Cleared so the refresh that follows dismissing the message charges nothing.
				creditsToSpend=0;
				showNoEnoughCredit();
			} else {
				upgrade = Upgrade.DEFENCE_LINE;
				hideUpgrader();
				GameContext.getInstance().getLevel().getBonusManager()
				.addDefenceLine();
				showConfirmDialog();
			}
		}
	}
	
	/**
	 * A turret costs 200 and at most two can exist. With one already placed, the second goes on
	 * whichever side is still empty and a confirm dialog follows. With none, the player picks a
	 * side in a TurretTemplate, which adds the turret itself and reports to turretSelected.
	 */
	private void buyTurret() {
		int turretCount = GameContext.getInstance().getLevel().getBonusManager().getTurretCount();
		if(turretCount==2) {
			showNoMoreUpgrades();
		} else {
			creditsToSpend = 200;
			if(creditsAvailable<creditsToSpend) {
				creditsToSpend=0;
				showNoEnoughCredit();
			} else {
				upgrade = Upgrade.TURRET;
				hideUpgrader();
				if(turretCount>0) {
					BonusManager bonusManager = GameContext.getInstance()
							.getLevel().getBonusManager();
					if(bonusManager.getLeftTurret() == null) {
						bonusManager.addTurret(Turret.Side.LEFT);
						turretAdded = bonusManager.getLeftTurret();
					} else if(bonusManager.getRightTurret() == null) {
						bonusManager.addTurret(Turret.Side.RIGHT);
						turretAdded = bonusManager.getRightTurret();
					} 
					showConfirmDialog();
				} else {
					TurretTemplate turretTemplate = new TurretTemplate();
					turretTemplate.setTurretSelectionListener(this);
					parent.getContentPane().addView(turretTemplate);
				}
			}
		}
	}

	/**
	 * An oil spill costs 100 and at most two can exist; its placement and confirmation are handled
	 * by OilSpillTemplate, which reports to oilSpillSelected.
	 */
	private void buyOilSpill() {
		if (GameContext.getInstance().getLevel().getBonusManager()
				.getOilSpillCount() == 2) {
			showNoMoreUpgrades();
		} else {
			creditsToSpend = 100;
			if(creditsAvailable<creditsToSpend) {
				creditsToSpend=0;
				showNoEnoughCredit();
			} else {
				upgrade = Upgrade.OIL_SPILL;
				hideUpgrader();
				OilSpillTemplate oilSpillTemplate = new OilSpillTemplate();
				oilSpillTemplate.setOilSpillSelectionListener(this);
				parent.getContentPane().addView(oilSpillTemplate);
			}
		}
	}

	private void startGame() {
		if (listener != null) {
			listener.onStartGame();
		}
	}

	@Override
	public void onTouchDown(TouchEvent e) {
		// The error messages share this listener, so any tap on them dismisses the message and
		// restores the menu.
		if (e.getSource() == noMoreUpgrades) {
			parent.getContentPane().removeView(noMoreUpgrades);
			showUpgrader();
		} else if (e.getSource() == noEnoughCredit) {
			parent.getContentPane().removeView(noEnoughCredit);
			showUpgrader();
		} else {
			if(!templateOpen) {
				int x = e.getX();
				int y = e.getY();
	
				// Row hit boxes are fractions of the panel size. For 480x800 they are 248x45 in
				// size, starting at x 141 with y 383 for the defence line, 438 for turrets and 495
				// for oil spills; the start button is at x 116, y 558.
				int w = (int) (0.51667 * getWidth());
				int h = (int) (0.05625 * getHeight());
	
				int xDefence = (int) (0.29583 * getWidth());
				int yDefence = (int) (0.47875 * getHeight());
	
				int xTurret = (int) (0.29583 * getWidth());
				int yTurret = (int) (0.5475 * getHeight());
	
				int xOilSpill = (int) (0.29583 * getWidth());
				int yOilSpill = (int) (0.61875 * getHeight());
	
				int xStartGame = (int) (0.24167 * getWidth());
				int yStartGame = (int) (0.6975 * getHeight());
	
				if (xDefence <= x && x <= xDefence + w && yDefence <= y
						&& y <= yDefence + h) {
					// buy defence line
					GameContext.getInstance().getSoundManager().playSound(SoundManager.Sound.SELECT);
					buyDefence();
				} else if (xTurret <= x && x <= xTurret + w && yTurret <= y
						&& y <= yTurret + h) {
					// buy turret
					GameContext.getInstance().getSoundManager().playSound(SoundManager.Sound.SELECT);
					buyTurret();
				} else if (xOilSpill <= x && x <= xOilSpill + w
						&& yOilSpill <= y && y <= yOilSpill + h) {
					// buy oil spill
					GameContext.getInstance().getSoundManager().playSound(SoundManager.Sound.SELECT);
					buyOilSpill();
				} else if (xStartGame <= x && x <= xStartGame + w
						&& yStartGame <= y && y <= yStartGame + h) {
					// start game
					GameContext.getInstance().getSoundManager().playSound(SoundManager.Sound.SELECT);
					startGame();
				}
			}
		}
	}

	@Override
	public void onTouchMove(TouchEvent e) {
	}

	@Override
	public void onTouchUp(TouchEvent e) {
	}

	/**
	 * On a refusal the turret added by the template is removed; on a confirmation the 200 price is
	 * deducted. The price is then cleared so the refresh in showUpgrader does not deduct it again.
	 */
	@Override
	public void turretSelected(TurretTemplate turretTemplate, Turret.Side side,
			boolean success) {
		GameContext.getInstance().getSoundManager().playSound(SoundManager.Sound.SELECT);
		if(!success) {
			GameContext.getInstance().getLevel().getBonusManager().removeTurret(side);
		} else {
			setBonusCount();
		}
		creditsToSpend = 0;
		parent.getContentPane().removeView(turretTemplate);
		showUpgrader();
	}

	/**
	 * Only defence lines and automatically placed second turrets reach this dialog, so a refusal
	 * removes one of those two.
	 */
	@Override
	public void onOption(ConfirmDialog.Option option) {
		GameContext.getInstance().getSoundManager().playSound(SoundManager.Sound.SELECT);
		if(option == ConfirmDialog.Option.NO) {
			if(upgrade == Upgrade.DEFENCE_LINE) {
				GameContext.getInstance().getLevel().getBonusManager().removeDefenceLine();
			} else if(upgrade == Upgrade.TURRET) {
				GameContext.getInstance().getLevel().getBonusManager().removeTurret(turretAdded);
			}
		} else if(option == ConfirmDialog.Option.YES){
			setBonusCount();
		} 
		// Cleared after setBonusCount has charged a confirmed purchase, before showUpgrader
		// refreshes the menu again.
		creditsToSpend = 0;
		parent.getContentPane().removeView(confirmDialog);
		showUpgrader();
	}

	public StartGameListener getStartGameListener() {
		return listener;
	}

	public void setStartGameListener(StartGameListener listener) {
		this.listener = listener;
	}

	/**
	 * Same flow as turretSelected: a refusal removes the spill the template added, a confirmation
	 * deducts the 100 price.
	 */
	@Override
	public void oilSpillSelected(OilSpillTemplate oilSpillTemplate,
			OilSpill spill, boolean success) {
		GameContext.getInstance().getSoundManager().playSound(SoundManager.Sound.SELECT);
		if(!success) {
			GameContext.getInstance().getLevel().getBonusManager().removeOilSpill(spill);
		} else {
			setBonusCount();
		}
		creditsToSpend = 0;
		parent.getContentPane().removeView(oilSpillTemplate);
		showUpgrader();
	}
}
