package de.sytevel.games.obnetra.helper;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

import de.sytevel.games.obnetra.AbstractSkatTable;
import de.sytevel.games.obnetra.R;

import org.obnetra.util.Player;

/**
 * Contains static methods to create common Animations and ColorFilter for this application.
 * 
 */
public class VisualFactory {

	/**
	 * Creates a ColorFilter with a GREEN tint.
	 *
	 * @param pAlpha the amount of ALPHA, 255 is nearly solid, 0 eliminates the tint.
	 *
	 * @return the created ColorFilter
	 */
	public static ColorFilter createGreenColorFilter(int pAlpha) {
		// SRC_ATOP tints only the opaque pixels of the drawable, so transparent edges stay
		// transparent.
		return new PorterDuffColorFilter(Color.argb(pAlpha,0,255,0), PorterDuff.Mode.SRC_ATOP);
	}

	/**
	 * Creates a ColorFilter with a RED tint.
	 *
	 * @param pAlpha the amount of ALPHA, 255 is nearly solid, 0 eliminates the tint.
	 *
	 * @return the created ColorFilter
	 */
	public static ColorFilter createRedColorFilter(int pAlpha) {
		return new PorterDuffColorFilter(Color.argb(pAlpha,255,0,0), PorterDuff.Mode.SRC_ATOP);
	}

	/**
	 * Creates a skat block animation.
	 * 
	 * @param pContext The context of the animation
	 * 
	 * @return The skat block animation
	 */
	public static Animation createSkatblockAnimation(Context pContext) {
		return AnimationUtils.loadAnimation(pContext, R.anim.skatblock);
	}

	/**
	 * Creates a fadeout animation.
	 * 
	 * @param pContext The context of the animation
	 * 
	 * @return The fadeout animation
	 */
	public static Animation createFadeOutAnimation(Context pContext) {
		return AnimationUtils.loadAnimation(pContext, R.anim.fadeout);
	}

	/**
	 * Creates a fadein animation.
	 * 
	 * @param pContext The context of the animation
	 * 
	 * @return The fadein animation
	 */
	public static Animation createFadeInAnimation(Context pContext) {
		return AnimationUtils.loadAnimation(pContext, R.anim.fadein);
	}

	/**
	 * Creates a animation for open movement of the skat block.
	 * 
	 * @param pContext The context of the animation
	 * 
	 * @return animation for open movement of the skat block
	 */
	public static Animation createOpenSkatBlockAnimation(Context pContext) {
		return AnimationUtils.loadAnimation(pContext, R.anim.blockopen);
	}

	/**
	 * Creates a animation for close movement of the skat block.
	 * 
	 * @param pContext The context of the animation
	 * 
	 * @return animation for close movement of the skat block
	 */
	public static Animation createCloseSkatBlockAnimation(Context pContext) {
		return AnimationUtils.loadAnimation(pContext, R.anim.blockclose);
	}

	/**
	 * Creates a animation for select a card.
	 * 
	 * @param pContext The context of the animation
	 * 
	 * @return animation for select card
	 */
	public static Animation createSelectCardAnimation(Context pContext) {
		return AnimationUtils.loadAnimation(pContext, R.anim.selectcard);
	}

	/**
	 * Creates a animation for deselect a card.
	 * 
	 * @param pContext The context of the animation
	 * 
	 * @return animation for deselect card
	 */
	public static Animation createDeselectCardAnimation(Context pContext) {
		return AnimationUtils.loadAnimation(pContext, R.anim.deselectcard);
	}

	/**
	 * Creates a animation for select a skat block card.
	 * 
	 * @param pContext The context of the animation
	 * 
	 * @return animation for select skat block card
	 */
	public static Animation createSelectStockCardAnimation(Context pContext) {
		return AnimationUtils.loadAnimation(pContext, R.anim.selectstockcard);
	}

	/**
	 * Creates a animation for deselect a skat block card.
	 * 
	 * @param pContext The context of the animation
	 * 
	 * @return animation for deselect skat block card
	 */
	public static Animation createDeselectStockCardAnimation(Context pContext) {
		return AnimationUtils.loadAnimation(pContext, R.anim.deselectstockcard);
	}

	/**
	 * Creates a animation for a winner card.
	 * 
	 * @param pContext The context of the animation
	 * 
	 * @return animation for the winner card
	 */
	public static Animation createWinnerCardAnimation(Context pContext) {
		return AnimationUtils.loadAnimation(pContext, R.anim.winnercard);
	}

    /**
	 * Creates a throw animation for the given position out of
	 * the current context
	 * 
	 * @param position The position of the thrown card
	 * @param pContext The context of the animation
	 * 
	 * @return The animation object
	 */
	public static Animation createThrowAnimation(Player position, Context pContext) {
		AnimationSet anim = new AnimationSet(false);

		RotateAnimation tRotateAnim = null;
		TranslateAnimation tTranslateAnim = null;

		// Players are matched by enum name against the table's seat getters, so pContext must be
		// an AbstractSkatTable or the cast throws.
		if (position.name().equals(((AbstractSkatTable)pContext).getPlayerPosition().name())) {
    		// card is thrown from human player to trick
			tRotateAnim = new RotateAnimation(0.0f, Randomizer.nextInt(-45, 45), Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			// Starts 100 px below and slides up into place; the rotation is random, from -45 to 45
			// degrees.
			tTranslateAnim = new TranslateAnimation(0.0f, 0.0f, 100.0f, 0.0f);
		} else if (position.name().equals(((AbstractSkatTable)pContext).getCom1Position().name())) {
			// card is thrown from left player to trick
			tRotateAnim = new RotateAnimation(0.0f, Randomizer.nextInt(10, 100), Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			// Enters from the upper left, tilted clockwise by a random 10 to 100 degrees.
			tTranslateAnim = new TranslateAnimation(-100.0f, 0.0f, -60.0f, 0.0f);
		} else if (position.name().equals(((AbstractSkatTable)pContext).getCom2Position().name())) {
			// card is thrown from right player to trick
			tRotateAnim = new RotateAnimation(0.0f, Randomizer.nextInt(10, 100) * -1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			// Mirrors the left player: enters from the upper right and tilts the other way.
			tTranslateAnim = new TranslateAnimation(100.0f, 0.0f, -60.0f, 0.0f);
		}

		// If position matches none of the three seats, both animations are still null and these
		// calls throw a NullPointerException.
		tTranslateAnim.setDuration(200);
		tRotateAnim.setInterpolator(new LinearInterpolator());
		// The rotation runs twice as long as the slide, so the card keeps turning after it has
		// arrived.
		tRotateAnim.setDuration(400);

		anim.addAnimation(tTranslateAnim);
		anim.addAnimation(tRotateAnim);
		// Fill-after leaves the card at its final rotated place once the animation ends.
		anim.setFillEnabled(true);
		anim.setFillAfter(true);

		return anim;
    }

	/**
	 * Creates a ISSMenuCloseAnimation for the given parameters.
	 * 
	 * @param pLayoutHeight The height of the animation
	 * @param pButtonHeight The height of the buttons
	 * 
	 * @return The created ISSMenuCloseAnimation
	 */
	public static Animation createISSMenuCloseAnimation(float pLayoutHeight, float pButtonHeight) {
		TranslateAnimation tTranslateAnim;
		// Slides down by the layout height minus the button height, so only a strip as tall as the
		// button stays in view; for example 500 - 80 moves it 420 px.
		tTranslateAnim = new TranslateAnimation(0.0f, 0.0f, 0.0f, pLayoutHeight - pButtonHeight);
		tTranslateAnim.setDuration(300);
		return tTranslateAnim;
	}

	/**
	 * Creates a ISSMenuOpenAnimation for the given parameters.
	 * 
	 * @param pLayoutHeight The height of the animation
	 * @param pButtonHeight The height of the buttons
	 * 
	 * @return The created ISSMenuOpenAnimation
	 */
	public static Animation createISSMenuOpenAnimation(float pLayoutHeight, float pButtonHeight) {
		TranslateAnimation tTranslateAnim;
		// The reverse of the close animation: it starts shifted down and returns to 0.
		tTranslateAnim = new TranslateAnimation(0.0f, 0.0f, pLayoutHeight - pButtonHeight, 0.0f);
		tTranslateAnim.setDuration(300);
		return tTranslateAnim;
	}
}
