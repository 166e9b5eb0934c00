/*
 * Lets the user exchange two player cards by tapping them, on whichever of two screens the
 * constructor was given. A first tap, while the fragment's swapMode is false, starts an endless
 * fade blink on the card, sets swapMode and stores the card in selectedCard. A second tap on the
 * same card cancels; a tap on another card clears the blink and passes selectedCard and the tapped
 * card to swapCards. swapCards trades every displayed value and the player map between the two
 * cards, then has the fragment's managers update. swapMode lives on the fragment and is the state
 * onTouch reads to tell a first tap from a second.
 */
package com.zaltelin.newfut17Simulatordraft.helpers;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltelin.newfut17Simulatordraft.AppSettings;
import com.zaltelin.newfut17Simulatordraft.DraftFragment;
import com.zaltelin.newfut17Simulatordraft.MainActivity;
import com.zaltelin.newfut17Simulatordraft.SquadBuilderFragment;
import com.zaltelin.newfut17Simulatordraft.customViews.CustomCard;

import java.util.HashMap;

public class CardSwapHelper {
	
	public boolean busy = false;
	MainActivity activity;
	DraftFragment draftFragment;
	SquadBuilderFragment squadFragment;
	/**
	 * Card chosen by the first tap; startHighlight sets it, and onTouch and clearHighlight read it
	 * on the second tap, and clearHighlight does not reset it.
	 */
	public CustomCard selectedCard;
	/**
	 * Rebuilt on every startHighlight; each animation's end listener starts the other, so the pair
	 * loops until clearHighlight removes the listeners.
	 */
	Animation fadeOutAnimation;
	Animation fadeInAnimation;
	/**
	 * Kept so swapCards can cancel the hint if it is still on screen when a swap happens.
	 */
	Toast swapToast;

	/**
	 * Only draftFragment is set, and every method tests draftFragment first, so this instance
	 * takes the draft branches and never touches the squad-builder buttons.
	 */
	public CardSwapHelper(MainActivity activity, DraftFragment draftFragment) {
		this.activity = activity;
		this.draftFragment = draftFragment;
	}

	public CardSwapHelper(MainActivity activity, SquadBuilderFragment squadFragment) {
		this.activity = activity;
		this.squadFragment = squadFragment;
	}

	/**
	 * Attach only to CustomCard views, because the tapped view is cast to CustomCard.
	 */
	public class CardTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean handled = false;
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:

				// swapMode false means no card is selected yet, so this tap starts a selection.
				if (draftFragment != null ? !draftFragment.swapMode: !squadFragment.swapMode) {
					startHighlight((CustomCard) v);

					// The hint shows on the first selection only; once the static flag is true,
					// later selections skip it.
					if (!AppSettings.swapHintShown) {
						swapToast = Toast.makeText(activity,"   Click on another player to swap   ", Toast.LENGTH_SHORT);
						// Looks up the platform message TextView inside the toast to center its
						// text; if there is no such child, centering is skipped.
						TextView toastMessage = (TextView) swapToast.getView().findViewById(android.R.id.message);
						if (toastMessage != null) toastMessage.setGravity(Gravity.CENTER);
						swapToast.show();
						AppSettings.swapHintShown = true;
					}

				} else {
					// A second tap on the selected card ends swap mode without swapping.
					if (selectedCard == v) {
						clearHighlight();
					} else {
						// The blink stops before the contents change; selectedCard keeps its
						// value, so it is still the first card passed to swapCards.
						clearHighlight();
						swapCards(selectedCard, (CustomCard) v);
					}
				}
				
				Runtime.getRuntime().gc();
				
				handled = true;
				break;
			default:
				break;
			}
			return handled;
		}
	}

	/**
	 * Each of card1's values is held in a local before card1 is overwritten from card2, then the
	 * locals go to card2. Example: ratings "85" and "78" end as "78" on card1 and "85" on card2.
	 */
	public void swapCards(CustomCard card1, CustomCard card2) {

		if (swapToast != null)
			swapToast.cancel();

		String ratingOne = card1.getRating();
		String positionOne = card1.getPosition();
		String nameOne = card1.getName();
		Bitmap clubOne = card1.getClubBitmap();
		Bitmap nationOne = card1.getNationBitmap();
		Bitmap downloadedFace = card1.getFaceBitmap();
		int cardColor = card1.getCardColor();
		int cardTopTextColor = card1.getCardTopTextColor();
		int cardBottomTextColor = card1.getCardBottomTextColor();
		int clubId = card1.getClubId();
		int leagueId = card1.getLeagueId();
		int nationId = card1.getNationId();
		HashMap<String, Object> player1 = card1.getPlayer();

		card1.setRating(card2.getRating());
		card1.setPosition(card2.getPosition());
		card1.setName(card2.getName());
		card1.setCardColor(card2.getCardColor());
		card1.setCardTopTextColor(card2.getCardTopTextColor());
		card1.setCardBottomTextColor(card2.getCardBottomTextColor());

		// The face color is set here only when faceColorFollowsText is false, and then it takes
		// the card's new top text color.
		if (!AppSettings.faceColorFollowsText)
			card1.setFaceColor(card2.getCardTopTextColor());
		
		card1.setClubBitmap(card2.getClubBitmap());
		card1.setNationBitmap(card2.getNationBitmap());
		card1.setFaceBitmap(card2.getFaceBitmap());
		
		card1.setClubId(card2.getClubId());
		card1.setLeagueId(card2.getLeagueId());
		card1.setNationId(card2.getNationId());
		card1.setPlayer(card2.getPlayer());

		card2.setRating(ratingOne);
		card2.setPosition(positionOne);
		card2.setName(nameOne);
		card2.setClubBitmap(clubOne);
		card2.setNationBitmap(nationOne);
		card2.setFaceBitmap(downloadedFace);
		card2.setCardColor(cardColor);
		card2.setCardTopTextColor(cardTopTextColor);
		card2.setCardBottomTextColor(cardBottomTextColor);

		if (!AppSettings.faceColorFollowsText)
			card2.setFaceColor(cardTopTextColor);
		
		card2.setClubId(clubId);
		card2.setLeagueId(leagueId);
		card2.setNationId(nationId);
		card2.setPlayer(player1);

		// Views that depend on the squad are updated first, then both cards are redrawn through
		// the fragment's cardManager.
		if (draftFragment != null) {

			draftFragment.squadManager.update();
			draftFragment.formationLayout.update();
			draftFragment.statsManager.update();
			draftFragment.cardManager.refreshCard(card1);
			draftFragment.cardManager.refreshCard(card2);

		} else {

			squadFragment.formationManager.update();
			squadFragment.squadManager.update();
			squadFragment.statsManager.update();
			squadFragment.cardManager.refreshCard(card1);
			squadFragment.cardManager.refreshCard(card2);

		}

	}

	private void startHighlight(final CustomCard srcCard) {
		
		if (squadFragment != null) {
			squadFragment.swapButton.setVisibility(View.VISIBLE);
			squadFragment.deleteButton.setVisibility(View.VISIBLE);
		}
				
		// Blink the selected card by fading out and back in repeatedly
		fadeOutAnimation = new AlphaAnimation(1.0f, 0.3f);
		// Alpha goes from 1.0 to 0.3 in 500 ms and back in 500 ms, so one blink takes one second.
		fadeOutAnimation.setDuration(500);
		fadeInAnimation = new AlphaAnimation(0.3f, 1.0f);
		fadeInAnimation.setDuration(500);
		fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				srcCard.startAnimation(fadeInAnimation);
			}
		});
		fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				srcCard.startAnimation(fadeOutAnimation);
			}
		});
		srcCard.startAnimation(fadeOutAnimation);

		if (draftFragment != null) {
			draftFragment.swapMode = true;
		} else {
			squadFragment.swapMode = true;
		}

		selectedCard = srcCard;
	}
	
	/**
	 * Undoes startHighlight and expects it to have run, since it uses selectedCard and both
	 * animations.
	 */
	public void clearHighlight() {
		
		if (squadFragment != null) {
			squadFragment.swapButton.setVisibility(View.INVISIBLE);
			squadFragment.deleteButton.setVisibility(View.INVISIBLE);
		}
		
		if (draftFragment != null) {
			draftFragment.swapMode = false;
		} else {
			squadFragment.swapMode = false;
		}
		
		if (selectedCard != null) {
			Animation animation = selectedCard.getAnimation();
			if (animation != null) {
				animation.cancel();
			}
		}
		selectedCard.clearAnimation();
		// Dropping the listeners keeps either half from starting the other again.
		fadeOutAnimation.setAnimationListener(null);
		fadeInAnimation.setAnimationListener(null);
		selectedCard.setAnimation(null);
	}

}
