package com.brasavia.android;
import android.content.Context;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import com.lorsavan.PSetup;
import com.lorsavan.SharedVariables;
import com.brasavia.android.module.object.Editorial;
import com.brasavia.android.util.TaskQueue;
import com.telsavio.gridview.library.preferences.SharedPreferencesUtils;
import com.telsavio.gridview.library.utilities.StringUtils;
import com.telsavio.gridview.library.utilities.Utils;

public class BrasaVia extends AppCompatActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
	public static Context mContext2;

	TwoDScrollView myScrollView;

	SeekBarViewController mySeekBarViewController;

	ScaleGestureDetector myScaleGestureDetector;

	GestureDetector myGestureDetector;
	MotionEvent lastEvent;

	public int pageShowed = 0;
	int lastPageShowed = 0;

	public String UA = null;
	public String UAQuadevia = null;
	String remp = null;

	Boolean comScoreEnabled = false;

	public static boolean isUserCurrentlyTouchingTheScreen = false;
	
	public boolean forceHighResLoad = false;
	
	public int holdCounter = 2000;


	String pages[] = {};
	public boolean doubleTrucks[] = {};

	// Whether the special sections page follows the last page
	public boolean containsSpecialSections;
	public boolean hideBackButtons = false;

	static ImageButton scrollBackSectionButton;
	ImageButton scrollBackPageButton;
	ImageButton scrollForwardPageButton;
	ImageButton scrollForwardSectionButton;
	public TextView pageNumberTextViewLeft;
	public TextView pageNumberTextViewRight;

	public static float screenDensity = 0;

	public float actualScale = 1;

	int slotWidth = pageWidth;
	public int pageHeight = 60;
	
	// This variable has the last shown pageId
	int pageViewed = -1;
	
	public boolean justOpenedArticle;
	public boolean justDoubleTapped;
	// Variable to know ScrollView is scrolling
	boolean isScrolling;
	boolean isScaling = false;
	
	boolean twoFingerTap = false;

	// Google Analytics Background Queue
	TaskQueue backgroundQueue = new TaskQueue();

    // Focus point of a two finger tap
    int x_focus = 0;
    int y_focus= 0;
    
    //Declare variables for onTouch event
    private float startX, startY;

	// Number of pages drawn around the shown page
	int numPages;

	final MainViewThreadHandler mainViewThreadHandler;

	/**
	 * Feeds both gesture detectors first, then handles taps, drags, long holds and two-finger taps
	 * by hand.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		lastEvent = event;
		myScaleGestureDetector.onTouchEvent(event);
		myGestureDetector.onTouchEvent(event);

		final int pointercount = event.getPointerCount();

		// Getting the masked action is already a subset of getAction(), so the AND equals the
		// masked action; pointer index bits never decide the branch, and POINTER_DOWN/POINTER_UP
		// match for any finger.
		int action = event.getAction()   & event.getActionMasked();
		Log.d("NEWS_MEMORY", "event.getAction = " + event.getAction() + " | event.getActionMasked() = " + event.getActionMasked()
				+ " | int action = " + action);

		// A long hold sets forceHighResLoad during a move, so this block also runs while the
		// finger is still down, not only on lift.
		if(action == MotionEvent.ACTION_UP || forceHighResLoad){
			Log.d("NEWS_MEMORY", "event.getAction == MotionEvent.ACTION_UP || forceHighResLoad - event.getPointerCount = " + pointercount);
			
			// Only a real lift clears the touching flag; a forced pass keeps it set.
			if(action == MotionEvent.ACTION_UP){
			    isUserCurrentlyTouchingTheScreen = false;
            }
			int x = (int)event.getX(0);
			// Page index from the scrolled, scaled x: slotWidth 300, scale 2, scrollX 1000, x 250
			// gives 1250 / 600 = 2.
			int pageId = (int) ((x + myScrollView.getScrollX()) / (slotWidth * actualScale));
			if (isScrolling) {
			} else {
				// This is the action when the user does not have a finger stuck to the screen (are actually tapping)

				int y = (int) event.getY(0);
				// x is reduced modulo one scaled slot and then unscaled: x 250 with a 600 slot and
				// scale 2 gives 125.
				x = (int) ((x % (slotWidth * actualScale)) / actualScale);
				y = (int) ((y + myScrollView.getScrollY()) / actualScale);

				if (pages.length > pageId) {
					Log.d("NEWS_MEMORY", "event.getAction == MotionEvent.ACTION_UP two finger tap is enabled");
					
					justOpenedArticle = true;
					if(justDoubleTapped){
						justOpenedArticle = false;
						justDoubleTapped = false;
					}
					String js = "xc_twoFingerClickedXY(" + pages[pageId] + "," + (int) x + "," + (int) y + ","
							+ slotWidth + "," + pageHeight + ",0)";
					
					try {
						Thread.sleep(100);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			}
			isScrolling = false;
			// Every time the user lifts his finger we delay the drawing
			sendMainThreadMessageDelayed(1, 500, null);
			
			// Draw the slots around the touched page
			showSlotsAt(pageId);
			
			forceHighResLoad = false;

			// The counter resets only on a real lift, so a continued hold fires again every
			// further 500 ms: down at 0, moves at 2001 ms (counter becomes 2500), then at 2501 ms
			// (3000).
			if(action == MotionEvent.ACTION_UP) {
				holdCounter = 2000;
			}
		} else if(action == MotionEvent.ACTION_MOVE) {
			Log.d("NEWS_MEMORY", "event.getAction == MotionEvent.ACTION_MOVE");
			//The the new location of the pointer and get the distance from
			//the starting points of the pointer.
			final float end_x = event.getX();
			final float end_y = event.getY();
			final float tolerance = 10f;
			
			// Movement beyond 10 px on either axis counts as a drag; the script call goes out once
			// per gesture, because isScrolling stays true until the lift branch clears it.
			if(Math.max(Math.abs(startX - end_x), Math.abs(startY - end_y)) > tolerance){
				//Setting to true so we know this is scrolling and not tapping
				if(!isScrolling) {
                    String js_isScrollingAtribute = "xc_scrollViewWillBeginDragging()";

                    executeJavascript(js_isScrollingAtribute);
                }
                isScrolling = true;
			}
			
			// A leftward swipe of more than 30 px on the last page opens the special sections
			// page; this check runs on every move event past that distance.
			if(startX - end_x > 30 && pages != null && pages.length - 1 == pageViewed && containsSpecialSections){
					openSpecialSectionsOptionPage();
			}

			// If the finger is down for longer than holdCounter milliseconds then reveal the content regardless finger move
			if((event.getEventTime() - event.getDownTime()) > holdCounter){
				holdCounter+=500;
				forceHighResLoad = true;
			}
			
		} else if (action == MotionEvent.ACTION_DOWN) {
			Log.d("NEWS_MEMORY", "event.getAction == MotionEvent.ACTION_DOWN");
			startX = event.getX();
			startY = event.getY();
            isUserCurrentlyTouchingTheScreen = true;
		} else if (action == MotionEvent.ACTION_POINTER_DOWN) {
			
			if(event.getPointerCount() == 2){
				Log.d("NEWS_MEMORY", "event.getAction == MotionEvent.ACTION_POINTER_DOWN - event.getPointedCount() = " + event.getPointerCount());
				//Get the X and Y location of both fingers
				float x1 = event.getX(0); 
				float x2 = event.getX(1);
				float y1 = event.getY(0); 
				float y2 = event.getY(1);

				// Calculate the distance between the two fingers
				float x = Math. abs(x2 - x1); 
				float y = Math. abs(y2 - y1); 
				float distance = (float) Math. sqrt(x * x + y * y);

				// Two fingers distance check which is less than 200 * screen density pixels
				Log.d("NEWS_MEMORY", "12354687952446 DISTANCE = " + distance + " and 200 * screen density = " + (100 * screenDensity) + " and isScaling = " + isScaling + " and isScrolling = " + isScrolling);
				// While screenDensity is still 0 this never passes, so no two-finger tap is
				// recorded.
				if (distance < (200 * screenDensity)) 
				{ 
					// Set the focus X 
					if (x2 > x1) 
					{ x_focus = (int) (x2 - (x * 0.5)); 
					} 
					else 
					{ 
						x_focus = (int) (x1 - (x * 0.5)); 
					} 
					// Set the focus Y 
					if (y2 > y1) 
					{ 
						y_focus = (int) (y2 - (y * 0.5)); 
					} 
					else 
					{ 
						y_focus = (int) (y1 - (y * 0.5)); 
					}
					twoFingerTap = true;
				}
			}
		} else if (action == MotionEvent.ACTION_POINTER_UP) {
			Log.d("NEWS_MEMORY", "event.getAction == MotionEvent.ACTION_POINTER_UP");

			String twoFingerTapAction = SharedPreferencesUtils.getString(BrasaVia.mContext2, "enter2", "twoFingerTapToArticle");

			// The tap action runs only when the stored preference is exactly "1" and both fingers
			// were close on POINTER_DOWN.
			if(twoFingerTapAction.equals("1") && twoFingerTap) {
				// Actually do what we need where the user two finger clicked
				twoFingerTap(x_focus, y_focus);
				twoFingerTap = false;
			}

		}
		// Returning false leaves the event to the view, so scrolling and zooming still happen.
		return false;
	}

	public void sendMainThreadMessageDelayed(int event, int delay, final Object obj){
		Message message = Message.obtain();
		message.what = event;
		message.obj = obj;
		mainViewThreadHandler.sendMessageDelayed(message, delay);
	}

	public void sendMainThreadMessage(int event, Object obj){
		Message message = Message.obtain();
		message.what = event;
		message.obj = obj;
		mainViewThreadHandler.sendMessage(message);
	}

	public void hideBackButtons() {
		if (hideBackButtons) {
			scrollBackSectionButton.setVisibility(View.INVISIBLE);
			scrollBackPageButton.setVisibility(View.INVISIBLE);
		} else {
			scrollBackSectionButton.setVisibility(View.VISIBLE);
			scrollBackPageButton.setVisibility(View.VISIBLE);
		}
	}

	public void showBackButtons() {
		if (hideBackButtons == false ) {
			scrollBackSectionButton.setVisibility(View.VISIBLE);
			scrollBackPageButton.setVisibility(View.VISIBLE);
			Log.d("NEWS_MEMORY", "123456789654321 setting visible back 1");
		} else {
			scrollBackSectionButton.setVisibility(View.INVISIBLE);
			scrollBackPageButton.setVisibility(View.INVISIBLE);
			Log.d("NEWS_MEMORY", "123456789654321 setting invisible back 1");
		}
	}

	public void showSlotsAt(final int pageId) {
		
		Log.d("NEWS_MEMORY",  "1010101 sendPathToGoogleAnalytics showSlotsAt debug 1 with pageViewed = " + pageViewed + " and PageId = " + pageId
				+ " and lastPageShowed = " + lastPageShowed + " and pageshowed = " + pageShowed);
		
		// Analytics and the page check run only when the page changes; repeated calls for the same
		// page only update buttons and redraw.
		if(pageViewed != pageId){
			Log.d("NEWS_MEMORY", "1010101 sendPathToGoogleAnalytics showSlotsAt 2");
			
			pageViewed = pageId;
			Log.d("NEWS_MEMORY", "PAGEVIEWED DEBUG 2 SETTING PAGEVIEWED = " + pageViewed);
			
			Log.d("NEWS_MEMORY", "PAGEVIEWD DEBUG 1 PAGEVIEWED = " + pageViewed);
			checkFullPage();

			// Accounts are re-read from setup while either one is null or empty.
			if (UA == null || UA.equals("") || UAQuadevia == null || UAQuadevia.equals("")) {
				Log.d("NEWS_MEMORY", "1010101 sendPathToGoogleAnalytics showSlotsAt 3");

				// configure Google Analytics
				UA = PSetup.getInstance().get("googleAnalyticsAccount");
				// Add Quadevia Google Analytics
				UAQuadevia = PSetup.getInstance().get("googleAnalyticsAccountQuadevia");

			}

			// The range check keeps the queued task from receiving an index outside pages.
			if ((UA != null || remp != null || comScoreEnabled) && pageId >= 0 && pageId < pages.length) {
				Log.d("NEWS_MEMORY", "1010101 sendPathToGoogleAnalytics showSlotsAt 4");
				Thread t = new Thread() {
					public void run() {
						Log.d("NEWS_MEMORY", "1010101 sendPathToGoogleAnalytics showSlotsAt 5");

						sendPathToGoogleAnalytics(pageId);
					}
				};
				backgroundQueue.addTask(t);
			}
			lastPageShowed = pageShowed;
		}

		// Forward buttons stay visible on the last page only when the special sections page
		// follows it.
		if(pageViewed + 1 >=  pages.length && !containsSpecialSections) {
			scrollForwardPageButton.setVisibility(View.INVISIBLE);
			scrollForwardSectionButton.setVisibility(View.INVISIBLE);
		} else {
			scrollForwardPageButton.setVisibility(View.VISIBLE);
			scrollForwardSectionButton.setVisibility(View.VISIBLE);
		}
		
		if (pageShowed > 0 && hideBackButtons == false) {
			scrollBackSectionButton.setVisibility(View.VISIBLE);
			scrollBackPageButton.setVisibility(View.VISIBLE);
		} else {
			scrollBackSectionButton.setVisibility(View.INVISIBLE);
			scrollBackPageButton.setVisibility(View.INVISIBLE);
		}

		// Draw window centred on pageId: numPages 5, pageId 7 gives pages 5 to 9; pageId 1 gives 0
		// to 4, and the end is clamped to pages.length.
		int start = pageId - numPages / 2;
		if (start < 0) {
			start = 0;
		}
		int end = start + numPages;
		if (pages != null && end >= pages.length) {
			end = pages.length;
		}

		// Drawing is skipped during a pinch.
		if (!isScaling)
			for (int i = start; i < end; i++) {
				drawPage(i);
			}

		if (pages.length > 0) {
			// Progress runs 0 to 1000: page 3 of 12 gives 250, and the last page (11) gives 916,
			// so 1000 is never reached.
			mySeekBarViewController.setProgress((pageId * 1000) / pages.length);
		}
	}
	
	public void updatePageInfoNew(int pageId ) {
        String whatWasDisplayedOnLeft = "";

        try {

            Log.d("NEWS_MEMORY",  "updatePageInfoDebug LEFT with pageId = " + pageId);
            Log.d("NEWS_MEMORY",  "updatePageInfoDebug LEFT with pages[pageId] = " + pages[pageId]);

            // For pageId 0 the lookup of the previous page throws, and the catch clears the left
            // label. This branch never sets whatWasDisplayedOnLeft.
            if(pages[pageId].equals("-1")) {
                // -1 indicates that there is no file in our database for that page,
                // so look for the previous page and display that instead
                int tempPageId = pageId - 1;
                int indexInPagesArray = Integer.parseInt(pages[tempPageId]);
                Editorial leftPage = SharedVariables.editorialsHash.get("0," + indexInPagesArray);
                String toDisplay = (leftPage.getShownPage() != null && !(leftPage.getShownPage().equals(""))) ? leftPage.getShownPage() : leftPage.getPage();
                // Now add 1 to the last found page and display that instead
                int x = Integer.parseInt(toDisplay);
                toDisplay = "" + (x + 1);
                toDisplay = normalizePage(toDisplay);
                pageNumberTextViewLeft.setText(toDisplay);

            } else {
                // And this is the normal behavior
                int indexInPagesArray = Integer.parseInt(pages[pageId]);

                Log.d("NEWS_MEMORY",  "updatePageInfoDebug LEFT with indexInPagesArray = " + indexInPagesArray);
				Editorial leftPage = SharedVariables.editorialsHash.get("0," + indexInPagesArray);

                if(leftPage != null) {
                    if (!StringUtils.isStringNullOrEmpty(leftPage.getShownPage())) {
                        String toDisplay = leftPage.getShownPage();
                        toDisplay = normalizePage(toDisplay);
                        pageNumberTextViewLeft.setText(toDisplay);
                        whatWasDisplayedOnLeft = toDisplay;
                    } else {
                        String toDisplay = leftPage.getPage();
                        toDisplay = normalizePage(toDisplay);
                        pageNumberTextViewLeft.setText(toDisplay);
                        whatWasDisplayedOnLeft = toDisplay;
                    }
                }
            }

        } catch (Exception e) {

            pageNumberTextViewLeft.setText("");
            e.printStackTrace();
        }

        try {

            // The right label shows the editorial whose key is the left page's value plus one.
            int indexInPagesArray = Integer.parseInt(pages[pageId]) + 1;

            if(doubleTrucks[pageId] == true) {

                // Is double truck pages so we should display + 1
                if(!whatWasDisplayedOnLeft.equals("")) {
                    try {
                        int x = Integer.parseInt(whatWasDisplayedOnLeft);
                        String toDisplay = "" + (x + 1);
                        toDisplay = normalizePage(toDisplay);
                        pageNumberTextViewRight.setText(toDisplay);
                    } catch (Exception e) {
                        pageNumberTextViewRight.setText("");
                    }
                }
            } else {
                Editorial rightPage = SharedVariables.editorialsHash.get("0," + indexInPagesArray);
                if(rightPage != null) {
                    if(!StringUtils.isStringNullOrEmpty(rightPage.getShownPage())) {
                        String toDisplay = rightPage.getShownPage();
                        toDisplay = normalizePage(toDisplay);
                        pageNumberTextViewRight.setText(toDisplay);
                    } else {
                        String toDisplay = rightPage.getPage();
                        toDisplay = normalizePage(toDisplay);
                        pageNumberTextViewRight.setText(toDisplay);
                    }
                }

            }

        }catch (Exception e){
            e.printStackTrace();
            pageNumberTextViewRight.setText("");
        }
    }

	/**
	 * Moves the characters Utils.isLetter accepts in front of all other characters and drops
	 * leading zeros of the rest: "007A" becomes "A7", and "A000" becomes "A". A null page is
	 * returned as null.
	 */
	public String normalizePage(String page) {
		Log.d("NEWS_MEMORY", "normalizePage debug with page = " + page);
		try {
            StringBuilder sectionLetters = new StringBuilder();
            StringBuilder sectionNumbers = new StringBuilder();

            for (int i = 0; i < page.length(); i++) {
                if (Utils.isLetter(page.charAt(i))) {
                    sectionLetters.append(page.charAt(i));
                } else {
                    sectionNumbers.append(page.charAt(i));
                }
            }

            // Drop leading zeros of the numeric part
            StringBuilder finalProduct = new StringBuilder();
            String numbers = sectionNumbers.toString();
            boolean foundAnotherDigit = false;

            for (int i = 0; i < numbers.length(); i++) {

                // Zeros are kept once a non-zero character has been seen: "0105" becomes "105".
                if (numbers.charAt(i) == '0') {
                    if (foundAnotherDigit)
                        finalProduct.append(numbers.charAt(i));
                } else {
                    foundAnotherDigit = true;
                    finalProduct.append(numbers.charAt(i));
                }

            }
            page = sectionLetters + finalProduct.toString();
        } catch (Exception e){

        }
        return page;
	}
}
