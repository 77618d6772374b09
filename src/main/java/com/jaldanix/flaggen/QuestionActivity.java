/*
 * Runs one quiz question per screen. onCreate picks a question from the current level's
 * least-answered rows in the application's database, counts it as shown, and fills the four answer
 * buttons, the image and the explanation. answerClicked grades the first click: a green overlay
 * marks the right answer and a red one the wrong pick, a sound plays, and
 * updateCountCorrectAnswers adds points in shared preferences and raises the row's correct count.
 * Once the overlays have faded, a delayed runnable shows the explanation and next button, or calls
 * nextClicked directly. nextClicked raises the stored question counter and reopens this screen, or
 * moves to evaluation after the last question.
 */
package com.jaldanix.flaggen;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Each instance handles one question. Moving on finishes it and starts a new instance, so the
 * per-question flags and fields start fresh each time.
 */
public class QuestionActivity extends Activity {
	    
    /** Path to database */
    public static String DB_PATH = Environment.getDataDirectory() + Constants.directory + "databases/";
    
    /** Name of database */
    public static String DB_NAME = "fry.db";
    
    /** questions from database */
    public Cursor c;
    
    /** for recycling image */
    Bitmap questionImage;
    
    /** used for "clicked" button to show answer visually */
    Button buttonRed;
    /**
     * Both overlays are created together in answerClicked, at most once per instance because of
     * the click guard. onDestroy checks buttonGreen for null to tell whether an answer was given.
     */
    Button buttonGreen;
    
    /** used for avoid double-click */
    public boolean answerIsClickable = true;
    /**
     * Guards nextClicked the same way answerIsClickable guards the answers. Neither flag is set
     * back, since each question gets a new instance.
     */
    public boolean nextIsClickable = true;
    
    /** save points in shared preferences */
    SharedPreferences shared_preferences;
    /**
     * A new editor is taken before each write in updateCountCorrectAnswers and nextClicked. Both
     * writes use commit, so the value is stored before the next line runs.
     */
    SharedPreferences.Editor shared_preferences_editor;
    
    /** database object */
    SQLiteDatabase myDB = null;
    
    /** shows explanation and next button after an answer; emptied in onDestroy */
    Handler handlerShowExplanationAndNext = new Handler();

	/**
	 * Runs once per question. It reads the stored points and the 1-based question number, shows
	 * the progress texts, works out the level, selects and counts a question, then fills the views
	 * from the cursor row it keeps.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Points and the question counter live in this file across screens.
		shared_preferences = getSharedPreferences("IngenifyPrefs", MODE_PRIVATE);
		// The layout must be set before the findViewById calls below, or they return null.
		setContentView(R.layout.question);
		
		// Setup Advertisement
        AdView mAdView = (AdView) findViewById(R.id.adView);
        // The emulator and one listed device are marked as test devices, so ad requests from them
        // get test ads.
        AdRequest adRequest = new AdRequest.Builder()
            .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
            .addTestDevice("4EB5ABA9F48B2D0110B5C11EAB408B5D")
            .build();
        // A banner is requested each time a question screen is created.
        mAdView.loadAd(adRequest);
		
	    TextView pointsCount    = (TextView)findViewById(R.id.pointsCount);
        TextView questionsCount = (TextView)findViewById(R.id.questionsCount);
        Button answerA   = (Button)findViewById(R.id.answerA);
        Button answerB   = (Button)findViewById(R.id.answerB);
        Button answerC   = (Button)findViewById(R.id.answerC);
        Button answerD   = (Button)findViewById(R.id.answerD);
        
        // get current points and question
        int currentPoints    = shared_preferences.getInt(getString(R.string.shared_preferences_points), 0);
        // The question counter defaults to 1, so a first run starts at question 1, not 0.
        int currentQuestion  = shared_preferences.getInt(getString(R.string.shared_preferences_questions), 1);
        
        // set points text          
        int averageNumberOfPointsPerQuestion = (Constants.numberOfLevels+1) * Constants.pointsModifier / 2;
        // nextClicked compares the stored counter against this same product to decide when the
        // quiz ends.
        int totalCountOfQuestions = Constants.numberOfQuestionsPerLevel * Constants.numberOfLevels;
        // Example with assumed constants: 5 levels, pointsModifier 10 and 10 questions per level
        // give an average of (5+1)*10/2 = 30, then 50 questions and a maximum of 1500 points. The
        // division is integer, so 4 levels with modifier 5 give 25/2 = 12.
        int totalNumberOfPoints = totalCountOfQuestions * averageNumberOfPointsPerQuestion;
        pointsCount.setText(Integer.valueOf(currentPoints).toString() + "/" + Integer.valueOf(totalNumberOfPoints).toString());
        
        // set questions text
        questionsCount.setText(Integer.valueOf(currentQuestion).toString() + "/" + Integer.valueOf(totalCountOfQuestions).toString());
           
        // calculate level - rounded down. e.g level = 0.5 => 0
        int currentLevel = (int)Math.floor((currentQuestion-1)/Constants.numberOfQuestionsPerLevel)+1;
           
        // get database object 
		myDB = ((MyApplication) this.getApplication()).getMyDB();
		
		// Ziehe eine Frage aus dem Level, die die wenigsten richtigen Antworten hat
	    c = myDB.rawQuery("SELECT countCorrectAnswers,countTotalAnswers FROM questions WHERE level = " + currentLevel + " ORDER BY countCorrectAnswers ASC, countTotalAnswers ASC LIMIT 1", null);
	    // This first query only finds the lowest pair of counts in the level, with fewest correct
	    // first and then fewest shown. The level needs at least one row, or there is no first row
	    // to read. The level comes from integer division, so with 10 questions per level,
	    // questions 1 to 10 are level 1 and question 11 is level 2.
	    c.moveToFirst();
	    // Column indexes here follow the SELECT list: 0 is countCorrectAnswers and 1 is
	    // countTotalAnswers.
	    int countCorrectAnswers = c.getInt(0);
	    int countTotalAnswers = c.getInt(1);
	    // The first cursor is closed before c is reused, because only its two numbers are needed.
	    c.close();
	    // Picks one row at random among all questions in the level that tie on that lowest pair,
	    // so equally used questions take turns. This row stays open in c until onDestroy, because
	    // answerClicked and updateCountCorrectAnswers read its columns later.
	    c = myDB.rawQuery("SELECT * FROM questions WHERE countCorrectAnswers = " + countCorrectAnswers + " AND countTotalAnswers = " + countTotalAnswers + " AND level = " + currentLevel + " ORDER BY RANDOM() LIMIT 1", null);  
	    c.moveToFirst();
	    
	    // update countTotalAnswers in database
	    // Column 11 holds countTotalAnswers and column 0 the id. These indexes depend on the
	    // column order of SELECT *.
	    countTotalAnswers = c.getInt(11);
	    // The question is counted as shown here, before any answer. Leaving the screen without
	    // answering still raises its total.
	    countTotalAnswers++;
	    // Only the database row changes and the cursor keeps the old values. Column 11 is not read
	    // again.
	    myDB.execSQL("UPDATE questions SET countTotalAnswers = " + countTotalAnswers + " WHERE id = " + c.getInt(0));
	    
	    // set text to button
	    answerA.setText(c.getString(4));
	    // Columns 4 to 7 hold the texts for answers A to D. Column 8, read in answerClicked,
	    // numbers the correct one from 1 to 4 in the same order.
	    answerB.setText(c.getString(5));
	    answerC.setText(c.getString(6));
	    answerD.setText(c.getString(7));
	    
	    // set image resource to image view
	    ImageView image = (ImageView)findViewById(R.id.image);
	    // Column 3 names a drawable resource, which is looked up by name at runtime in this
	    // package.
	    int imageResource = getApplicationContext().getResources().getIdentifier("drawable/" + c.getString(3), "drawable", getPackageName());
	    // The decoded bitmap is kept in questionImage so nextClicked can recycle it.
	    questionImage = BitmapFactory.decodeResource(getResources(), imageResource);
	    image.setImageBitmap(questionImage);
	    
	    // load explanation as webview
		WebView explanation = (WebView)findViewById(R.id.explanation);
	    // A transparent background lets the layout behind the WebView show through.
	    explanation.setBackgroundColor(Color.TRANSPARENT);
	    // hide horizontal scrollbar
	    explanation.setHorizontalScrollBarEnabled(false);
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	        explanation.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
	    
	    // wrap explanation in HTML
	    String text = "<html><body style=\"background-color:transparent; padding-left:0px; padding-right:0px;\"><p align=\"justify\">" + "<span style=\"font-size: 18px\">" + c.getString(9) + "</span>" + "</p> </body></html>";
	    // set text of webview
	    explanation.loadDataWithBaseURL("http://www.google.de", text, "text/html", "utf-8", "");      
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true with no items added leaves the options menu empty.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every selection is reported as handled, and no action is taken.
		return true;
	}
	
	/**
	 * Click handler for the four answer buttons; the argument is compared by id against A to D.
	 * The first call grades the answer and schedules the explanation, and later calls do nothing.
	 * The work is split by API level: from 16 views fade with animations, on 11 to 15 alpha is set
	 * at once, and below 11 alpha is not touched.
	 */
	public void answerClicked (final View answerClicked) {
		
		// avoid double-click (so user can not get the +x points twice)
		if (answerIsClickable) {
			// Cleared before any other work, so a quick second tap cannot score twice.
			answerIsClickable = false;
			
		    final Button answerA   = (Button)findViewById(R.id.answerA);
			final Button answerB   = (Button)findViewById(R.id.answerB);
			final Button answerC   = (Button)findViewById(R.id.answerC);
			final Button answerD   = (Button)findViewById(R.id.answerD);
		    final RelativeLayout bottomContainer = (RelativeLayout)findViewById(R.id.bottomContainer);
		    final LinearLayout explanationContainer = (LinearLayout)findViewById(R.id.explanationContainer);
		    // These locals are final because the delayed runnables below use them.
		    final Button next = (Button)findViewById(R.id.next);
			
		    // hide four buttons
		    if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.JELLY_BEAN) { // API 16
			    // Each answer button fades out over the short duration, and its end action sets
			    // alpha 0 again so it stays invisible. Any exception is swallowed, so grading goes
			    // on even if an animation call fails.
			    try { 
				    answerA.animate().alpha(0.0f).setDuration(Constants.animationShort).withEndAction(new Runnable() {
				        @Override
				        public void run() {
				            answerA.setAlpha(0.0f);
				        }
				    });
				    answerB.animate().alpha(0.0f).setDuration(Constants.animationShort).withEndAction(new Runnable() {
				        @Override
				        public void run() {
				            answerB.setAlpha(0.0f);
				        }
				    });
				    answerC.animate().alpha(0.0f).setDuration(Constants.animationShort).withEndAction(new Runnable() {
				        @Override
				        public void run() {
				            answerC.setAlpha(0.0f);
				        }
				    });
				    answerD.animate().alpha(0.0f).setDuration(Constants.animationShort).withEndAction(new Runnable() {
				        @Override
				        public void run() {
				            answerD.setAlpha(0.0f);
				        }
				    }); 
			    } catch (Exception e) {
			    	
			    }
		    }
		    // for Android 3 - 4.0.3
		    else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { // API 11
			    // withEndAction needs API 16, so these versions hide the buttons at once.
			    try {
			    	answerA.setAlpha(0.0f);
			    	answerB.setAlpha(0.0f);
			    	answerC.setAlpha(0.0f);
			    	answerD.setAlpha(0.0f);
			    } catch (Exception e) {
			    	
			    }
		    }
		    
		    // get and save correct answer
		    final int correctAnswer = c.getInt(8);
				
		    // this is used to show the <Red> button
		    buttonRed = new Button(this);
		    // this is used to show the <Green> button
		    buttonGreen = new Button(this);
		    
		    // green background button
		    // answer a is correct
		    if (correctAnswer == 1) {
	    		// correct answer: show button in green on bottom of questions screen
			    ViewGroup.LayoutParams lp = answerA.getLayoutParams();
			    // The overlay gets the answer button's own LayoutParams object, so it is sized and
			    // placed by the same parameters. If column 8 holds a value outside 1 to 4, none of
			    // the four green blocks runs and the green overlay is never added.
			    buttonGreen.setLayoutParams(lp);
			    // set alpha to invisible
			    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			    	buttonGreen.setAlpha(0.0f);
			    // Text, colour and size are copied from the answer button. getTextSize returns
			    // pixels, so the size is set with COMPLEX_UNIT_PX.
			    buttonGreen.setText(answerA.getText());
			    buttonGreen.setTextColor(answerA.getTextColors());
			    buttonGreen.setTextSize(TypedValue.COMPLEX_UNIT_PX, answerA.getTextSize());
			    buttonGreen.setTypeface(null, Typeface.BOLD);				    
			    // setBackground exists only from API 16, so older versions use
			    // setBackgroundDrawable.
			    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			        buttonGreen.setBackground(getResources().getDrawable(R.drawable.button_green));
			    else
			        buttonGreen.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_green));
			    buttonGreen.setGravity(Gravity.CENTER);
			    // remove paddings from styles (android:pad(top|bottom|left|right))
			    buttonGreen.setPadding(0,0,0,0);
			    // The overlay is added only after it is fully styled, and on API 16 and up at
			    // alpha 0, so it does not flash before the fade-in.
			    bottomContainer.addView(buttonGreen);
			    // show button (fade in)
			    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { // API 16
			        try {
			        	// Timeline from API 16: fade in over animationShort, wait animationMiddle,
			        	// then fade out over animationLong. The explanation runnable is delayed by
			        	// the same sum, so the explanation appears once the overlay has faded.
			        	// With assumed values of 300, 1000 and 500 ms, the overlay is gone after
			        	// 1800 ms.
			        	buttonGreen.animate().alpha(1.0f).setDuration(Constants.animationShort).withEndAction(new Runnable() {
								@Override
								public void run() {
			    			    	// fade out button
			    			    	buttonGreen.animate().alpha(0.0f).setDuration(Constants.animationLong).setStartDelay(Constants.animationMiddle).withEndAction(new Runnable() {
			    						@Override
			    						public void run() {
			    			            	buttonGreen.setAlpha(0.0f);
			    						}
			    			    	});						
								}
			        	});
			        } catch (Exception e) {
			        	
			        }
			    }
			    // for Android 3 - 4.0.3
			    else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { // API 11
			    	try {
			    		// just show it and not hide it, so the green can be shown together with red
						buttonGreen.setAlpha(1.0f);		                            	
			        } catch (Exception e) {
			            		
			        }	    	
			    }	   
			} // end of if (correct answer == 1)
		    
		    // answer b is correct
	    	if (correctAnswer == 2) {
	    		// correct answer: show button in green on bottom of questions screen
			    ViewGroup.LayoutParams lp = answerB.getLayoutParams();
			    // Same steps as for answer A, using answer B's parameters and text.
			    buttonGreen.setLayoutParams(lp);
			    // set alpha to invisible
			    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			    	buttonGreen.setAlpha(0.0f);
			    buttonGreen.setText(answerB.getText());
			    buttonGreen.setTextColor(answerB.getTextColors());
			    buttonGreen.setTextSize(TypedValue.COMPLEX_UNIT_PX, answerB.getTextSize());
			    buttonGreen.setTypeface(null, Typeface.BOLD);				    
			    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			        buttonGreen.setBackground(getResources().getDrawable(R.drawable.button_green));
			    else
			        buttonGreen.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_green));
			    buttonGreen.setGravity(Gravity.CENTER);
			    // remove paddings from styles (android:pad(top|bottom|left|right))
			    buttonGreen.setPadding(0,0,0,0);
			    bottomContainer.addView(buttonGreen);
			    // show button (fade in)
			    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { // API 16
			    	try {
			    		buttonGreen.animate().alpha(1.0f).setDuration(Constants.animationShort).withEndAction(new Runnable() {
							@Override
							public void run() {
			    			    // fade out button
			    			    buttonGreen.animate().alpha(0.0f).setDuration(Constants.animationLong).setStartDelay(Constants.animationMiddle).withEndAction(new Runnable() {
									@Override
									public void run() {
			    			    		buttonGreen.setAlpha(0.0f);
									}
			    			    });
			        		}
			    		});
			        } catch (Exception e) {
			            		
			        }
			    }
			    // for Android 3 - 4.0.3
			    else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { // API 11
			    	try {
			    		buttonGreen.setAlpha(1.0f);
			    	} catch (Exception e) {
			            		
			    	}
			    }
			} // end of if (correct answer == 2)
	    	
	    	// answer c is correct
	    	if (correctAnswer == 3) {
	    		// correct answer: show button in green on bottom of questions screen
			    ViewGroup.LayoutParams lp = answerC.getLayoutParams();
			    // Same steps as for answer A, using answer C's parameters and text.
			    buttonGreen.setLayoutParams(lp);
			    // set alpha to invisible
			    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			    	buttonGreen.setAlpha(0.0f);
			    buttonGreen.setText(answerC.getText());
			    buttonGreen.setTextColor(answerC.getTextColors());
			    buttonGreen.setTextSize(TypedValue.COMPLEX_UNIT_PX, answerC.getTextSize());
			    buttonGreen.setTypeface(null, Typeface.BOLD);				    
			    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			        buttonGreen.setBackground(getResources().getDrawable(R.drawable.button_green));
			    else
			        buttonGreen.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_green));
			    buttonGreen.setGravity(Gravity.CENTER);
			    // remove paddings from styles (android:pad(top|bottom|left|right))
			    buttonGreen.setPadding(0,0,0,0);
			    bottomContainer.addView(buttonGreen);
			    // show button (fade in)
			    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { // API 16
			    	try {
			    		buttonGreen.animate().alpha(1.0f).setDuration(Constants.animationShort).withEndAction(new Runnable() {
							@Override
							public void run() {
			    			    // fade out button
			    			    buttonGreen.animate().alpha(0.0f).setDuration(Constants.animationLong).setStartDelay(Constants.animationMiddle).withEndAction(new Runnable() {
									@Override
									public void run() {
			    			    		buttonGreen.setAlpha(0.0f);
									}
			    			    });
			        		}
			        	});
			        } catch (Exception e) {
			            		
			        }
			    }
			    // for Android 3 - 4.0.3
			    else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { // API 11
			    	try {
			    		buttonGreen.setAlpha(1.0f);
			    	} catch (Exception e) {
			            		
			    	}
			    }
			} // end of if (correct answer == 3)
	    	
	    	// answer d is correct
	    	if (correctAnswer == 4) {
	    		// correct answer: show button in green on bottom of questions screen
			    ViewGroup.LayoutParams lp = answerD.getLayoutParams();
			    // Same steps as for answer A, using answer D's parameters and text.
			    buttonGreen.setLayoutParams(lp);
			    // set alpha to invisible (JellyBean)
			    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			    	buttonGreen.setAlpha(0.0f);
			    buttonGreen.setText(answerD.getText());
			    buttonGreen.setTextColor(answerD.getTextColors());
			    buttonGreen.setTextSize(TypedValue.COMPLEX_UNIT_PX, answerD.getTextSize());
			    buttonGreen.setTypeface(null, Typeface.BOLD);				    
			    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			        buttonGreen.setBackground(getResources().getDrawable(R.drawable.button_green));
			    else
			        buttonGreen.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_green));
			    buttonGreen.setGravity(Gravity.CENTER);
			    // remove paddings from styles (android:pad(top|bottom|left|right))
			    buttonGreen.setPadding(0,0,0,0);
			    bottomContainer.addView(buttonGreen);
			    // show button (fade in)
			    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { // API 16
			    	try {
			    		buttonGreen.animate().alpha(1.0f).setDuration(Constants.animationShort).withEndAction(new Runnable() {
							@Override
							public void run() {
			    			    // fade out button
			    			    buttonGreen.animate().alpha(0.0f).setDuration(Constants.animationLong).setStartDelay(Constants.animationMiddle).withEndAction(new Runnable() {
									@Override
									public void run() {
			    			    		buttonGreen.setAlpha(0.0f);
									}
			    			    });
			        		}
			        	});
			        } catch (Exception e) {
			            		
			        }
			    }
			    // for Android 3 - 4.0.3
			    else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { // API 11
			    	try {
			    		buttonGreen.setAlpha(1.0f);
			    	} catch (Exception e) {
			            		
			    	}
			    }
			} // end of if (correct answer == 4)
		    
		    // red background button
		    // a was clicked
		    if (answerClicked.getId() == answerA.getId()) {
		    	// On a correct click the green overlay from above is the only marker, and the up
		    	// sound plays.
		    	if(correctAnswer == 1) { // correct
		    		// A new MediaPlayer is created for each sound and releases itself once it
		    		// has played.
		    		MediaPlayer mp = MediaPlayer.create(getBaseContext(), R.raw.up);
		    		mp.setOnCompletionListener(MediaPlayer::release);
		    		mp.start();
		    		// Must run while c is still open on this question's row, because it reads
		    		// columns 0, 2 and 10.
		    		updateCountCorrectAnswers();
			    } else { // wrong
			    	// wrong answer: show button in red on bottom of question screen
			    	ViewGroup.LayoutParams lp = answerA.getLayoutParams();
			    	// On a wrong click the red overlay takes the clicked button's place while the
			    	// green one marks the right answer, so both show together.
			    	buttonRed.setLayoutParams(lp);
			    	// set alpha to invisible (JellyBean)
			    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			    		buttonRed.setAlpha(0.0f);
			    	buttonRed.setText(answerA.getText());
			    	buttonRed.setTextColor(answerA.getTextColors());
			    	buttonRed.setTextSize(TypedValue.COMPLEX_UNIT_PX, answerA.getTextSize());
			    	buttonRed.setTypeface(null, Typeface.BOLD);				    
			    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			    		buttonRed.setBackground(getResources().getDrawable(R.drawable.button_red));
			    	else
			    		buttonRed.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_red));
			    	buttonRed.setGravity(Gravity.CENTER);
			    	// remove paddings from styles (android:pad(top|bottom|left|right))
			    	buttonRed.setPadding(0,0,0,0);
			    	bottomContainer.addView(buttonRed);
			    	// show button (fade in)
			    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { // API 16
			    		try {
			    			// Same fade-in, hold and fade-out timeline as the green overlay, so
			    			// both finish together.
			    			buttonRed.animate().alpha(1.0f).setDuration(Constants.animationShort).withEndAction(new Runnable() {
								@Override
								public void run() {
			    			    	// fade out button
									buttonRed.animate().alpha(0.0f).setDuration(Constants.animationLong).setStartDelay(Constants.animationMiddle).withEndAction(new Runnable() {
										@Override
										public void run() {
											buttonRed.setAlpha(0.0f);
										}
									});
			        			}
			        		});
			            } catch (Exception e) {
			            		
			            }
				    }
				    // for Android 3 - 4.0.3
				    else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { // API 11
				    	try {
				    		buttonRed.setAlpha(1.0f);
				    	} catch (Exception e) {
				            		
				    	}
				    }
			    			    	
		    		// The down sound plays only for a wrong pick and releases itself on
		    		// completion, like the up sound.
		    		MediaPlayer mp = MediaPlayer.create(getBaseContext(), R.raw.down);
		    		mp.setOnCompletionListener(MediaPlayer::release);
		    		mp.start();
		    	}
		    }
		    
		    // b was clicked
		    if (answerClicked.getId() == answerB.getId()) {
		    	// Same checks as for answer A, with 2 as the correct number for B.
		    	if(correctAnswer == 2) { // correct
		    		MediaPlayer mp = MediaPlayer.create(getBaseContext(), R.raw.up);
		    		mp.setOnCompletionListener(MediaPlayer::release);
		    		mp.start();
		    		updateCountCorrectAnswers();
				} else { // wrong
			    	// wrong answer: show button in red on bottom of question screen
			    	ViewGroup.LayoutParams lp = answerB.getLayoutParams();
			    	buttonRed.setLayoutParams(lp);
			    	// set alpha to invisible (JellyBean)
			    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			    		buttonRed.setAlpha(0.0f);
			    	buttonRed.setText(answerB.getText());
			    	buttonRed.setTextColor(answerB.getTextColors());
			    	buttonRed.setTextSize(TypedValue.COMPLEX_UNIT_PX, answerB.getTextSize());
			    	buttonRed.setTypeface(null, Typeface.BOLD);				    
			    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			            buttonRed.setBackground(getResources().getDrawable(R.drawable.button_red));
			        else
			            buttonRed.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_red));
			    	buttonRed.setGravity(Gravity.CENTER);
			    	// remove paddings from styles (android:pad(top|bottom|left|right))
			    	buttonRed.setPadding(0,0,0,0);
			    	bottomContainer.addView(buttonRed);
			    	// show button (fade in)
			    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { // API 16
			    		try {
			    			buttonRed.animate().alpha(1.0f).setDuration(Constants.animationShort).withEndAction(new Runnable() {
								@Override
								public void run() {
			    			    	// fade out button
									buttonRed.animate().alpha(0.0f).setDuration(Constants.animationLong).setStartDelay(Constants.animationMiddle).withEndAction(new Runnable() {
										@Override
										public void run() {
											buttonRed.setAlpha(0.0f);
										}
									});
					            }
			        		});
			    		} catch (Exception e) {
			            		
			    		}
				    }
				    // for Android 3 - 4.0.3
				    else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { // API 11
				    	try {
				    		buttonRed.setAlpha(1.0f);
				    	} catch (Exception e) {
				            		
				    	}
				    }
			    
		    		MediaPlayer mp = MediaPlayer.create(getBaseContext(), R.raw.down);
		    		mp.setOnCompletionListener(MediaPlayer::release);
		    		mp.start();
		    	}
		    }
		    	
		    // c was clicked
		    if (answerClicked.getId() == answerC.getId()) {
		    	// Same checks as for answer A, with 3 as the correct number for C.
		    	if(correctAnswer == 3) { // correct
		    		MediaPlayer mp = MediaPlayer.create(getBaseContext(), R.raw.up);
		    		mp.setOnCompletionListener(MediaPlayer::release);
		    		mp.start();
		    		updateCountCorrectAnswers();
		    	} else { // wrong
			    	// wrong answer: show button in red on bottom of question screen
			    	ViewGroup.LayoutParams lp = answerC.getLayoutParams();
			    	buttonRed.setLayoutParams(lp);
			    	// set alpha to invisible (JellyBean)
			    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			    		buttonRed.setAlpha(0.0f);
			    	buttonRed.setText(answerC.getText());
			    	buttonRed.setTextColor(answerC.getTextColors());
			    	buttonRed.setTextSize(TypedValue.COMPLEX_UNIT_PX, answerC.getTextSize());
			    	buttonRed.setTypeface(null, Typeface.BOLD);				    
			    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			            buttonRed.setBackground(getResources().getDrawable(R.drawable.button_red));
			        else
			            buttonRed.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_red));
			    	buttonRed.setGravity(Gravity.CENTER);
			    	// remove paddings from styles (android:pad(top|bottom|left|right))
			    	buttonRed.setPadding(0,0,0,0);
			    	bottomContainer.addView(buttonRed);
			    	// show button (fade in)
			    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { // API 16
			    		try {
			    			buttonRed.animate().alpha(1.0f).setDuration(Constants.animationShort).withEndAction(new Runnable() {
								@Override
								public void run() {
			    			    	// fade out button
									buttonRed.animate().alpha(0.0f).setDuration(Constants.animationLong).setStartDelay(Constants.animationMiddle).withEndAction(new Runnable() {
										@Override
										public void run() {
											buttonRed.setAlpha(0.0f);
										}
									});
					            }
			        		});
			    		} catch (Exception e) {
			            		
			    		}
				    }
				    // for Android 3 - 4.0.3
				    else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { // API 11
				    	try {
				    		buttonRed.setAlpha(1.0f);
				    	} catch (Exception e) {
				            		
				    	}
				    }
			    
		    		MediaPlayer mp = MediaPlayer.create(getBaseContext(), R.raw.down);
		    		mp.setOnCompletionListener(MediaPlayer::release);
		    		mp.start();
		    	}
		    }
		    	
		    // d was clicked
		    if (answerClicked.getId() == answerD.getId()) {
		    	// Same checks as for answer A, with 4 as the correct number for D.
		    	if(correctAnswer == 4) { // correct
		    		MediaPlayer mp = MediaPlayer.create(getBaseContext(), R.raw.up);
		    		mp.setOnCompletionListener(MediaPlayer::release);
		    		mp.start();
		    		updateCountCorrectAnswers();
		    	} else { // wrong
			    	// wrong answer: show button in red on bottom of question screen
			    	ViewGroup.LayoutParams lp = answerD.getLayoutParams();
			    	buttonRed.setLayoutParams(lp);
			    	// set alpha to invisible (JellyBean)
			    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			    		buttonRed.setAlpha(0.0f);
			    	buttonRed.setText(answerD.getText());
			    	buttonRed.setTextColor(answerD.getTextColors());
			    	buttonRed.setTextSize(TypedValue.COMPLEX_UNIT_PX, answerD.getTextSize());
			    	buttonRed.setTypeface(null, Typeface.BOLD);				    
			    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			            buttonRed.setBackground(getResources().getDrawable(R.drawable.button_red));
			        else
			            buttonRed.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_red));
			    	buttonRed.setGravity(Gravity.CENTER);
			    	// remove paddings from styles (android:pad(top|bottom|left|right))
			    	buttonRed.setPadding(0,0,0,0);
			    	bottomContainer.addView(buttonRed);
			    	// show button (fade in)
			    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { // API 16
			    		try {
			    			buttonRed.animate().alpha(1.0f).setDuration(Constants.animationShort).withEndAction(new Runnable() {
								@Override
								public void run() {
			    			    	// fade out button
									buttonRed.animate().alpha(0.0f).setDuration(Constants.animationLong).setStartDelay(Constants.animationMiddle).withEndAction(new Runnable() {
										@Override
										public void run() {
			    	            			buttonRed.setAlpha(0.0f);
										}
									});
					            }
			        		});
			    		} catch (Exception e) {
			            		
			    		}
				    }
				    // for Android 3 - 4.0.3
				    else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { // API 11
				    	try {
				    		buttonRed.setAlpha(1.0f);
				    	} catch (Exception e) {
				            		
				    	}
				    }
			    
		    		MediaPlayer mp = MediaPlayer.create(getBaseContext(), R.raw.down);
		    		mp.setOnCompletionListener(MediaPlayer::release);
		    		mp.start();
		        }
		    }
		    
	        // functions "at the end"
	        Runnable runnableShowExplanationAndNext = new Runnable() {
	              public void run() {
	            	  
	            	  // skip explanation & next button in no-explanation mode
	            	  if (Constants.noExplanationMode) {
	                      // Passing null works because nextClicked never reads its view argument.
	                      nextClicked(null);
	            	  } else{
		                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { // API 16
		                      try {
		    		              // Made visible before the fade so the alpha change can be seen.
		    		              // The answer buttons and overlays are set to GONE only after the
		    		              // fade, so they no longer take layout space.
		    		              explanationContainer.setVisibility(View.VISIBLE);
		    		              explanationContainer.animate().alpha(1.0f).setDuration(Constants.animationShort).withEndAction(new Runnable() {
		    		                  @Override
		    		                  public void run() {
		    		    				  try {
		    		    					  explanationContainer.setAlpha(1.0f);
									      
			    	                          // hide answer buttons
			    	    			          answerA.setVisibility(View.GONE);
			    	    			          answerB.setVisibility(View.GONE);
			    	    			          answerC.setVisibility(View.GONE);
			    	    			          answerD.setVisibility(View.GONE);
			    	    			          // Unlike alpha 0, GONE also keeps the faded overlays
			    	    			          // from receiving taps.
			    	    			          QuestionActivity.this.buttonRed.setVisibility(View.GONE);
			    	    			          QuestionActivity.this.buttonGreen.setVisibility(View.GONE);
		    		    				  } catch (Exception e) {
		    		    					  
		    		    				  }
		    		                  }
		    		              });
		    		              // The next button fades in alongside the explanation, not after
		    		              // it.
		    		              next.setVisibility(View.VISIBLE);
		    		              next.animate().alpha(1.0f).setDuration(Constants.animationShort).withEndAction(new Runnable() {
		    		                  @Override
		    		                  public void run() {
		    		                      next.setAlpha(1.0f);
		    		                  }
		    		              });
		                      } catch (Exception e) {
		                    	  
		                      }
		                  }
		                  // for Android 3 - 4.0.3
		                  else {
		                      // On 11 to 15 alpha is set to 1 at once. Below 11 alpha was never
		                      // changed, so only visibility matters.
		                      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { // API 11
		                    	  try {
		                    		  explanationContainer.setAlpha(1.0f);
		                    		  next.setAlpha(1.0f);
		                    	  } catch (Exception e) {
		                    		  
		                    	  }
		                      }    
			                  explanationContainer.setVisibility(View.VISIBLE);
			                  next.setVisibility(View.VISIBLE);
			                   
	                          // hide answer buttons
	    			          answerA.setVisibility(View.GONE);
	    			          answerB.setVisibility(View.GONE);
	    			          answerC.setVisibility(View.GONE);
	    			          answerD.setVisibility(View.GONE);
	    			          QuestionActivity.this.buttonRed.setVisibility(View.GONE);
	    			          QuestionActivity.this.buttonGreen.setVisibility(View.GONE);		            
		                  }
	            	  }
	              }
	        };
	        // The delay is the full overlay timeline: short fade-in, middle hold and long
	        // fade-out. onDestroy removes this callback if the screen closes first.
	        handlerShowExplanationAndNext.postDelayed(runnableShowExplanationAndNext, Constants.animationShort + Constants.animationMiddle + Constants.animationLong);
		} // end if(answerIsClickable)	    
	} // end answerClicked
	
	/**
	 * Adds this question's points and raises its correct count. Call it only for a correct pick
	 * and once per question, which the click guard ensures. The points are column 2 times
	 * pointsModifier: for example, 3 * 10 = 30 added to a stored 120 gives 150.
	 */
	public void updateCountCorrectAnswers() {
        // get current points
        int currentPoints    = shared_preferences.getInt(getString(R.string.shared_preferences_points), 0);
		
	    // question is answered correctly 
		currentPoints = currentPoints + (c.getInt(2) * Constants.pointsModifier);
		
	    // update countCorrectAnswers in database + points in shared preferences
	    int countCorrectAnswers = c.getInt(10);
	    // Starts from the count read when the question was selected, so each display adds exactly
	    // one.
	    countCorrectAnswers++;
	    // Only the row whose id is in column 0 changes.
	    myDB.execSQL("UPDATE questions SET countCorrectAnswers = " + countCorrectAnswers + " WHERE id = " + c.getInt(0));
	    shared_preferences_editor = shared_preferences.edit();
	    shared_preferences_editor.putInt(getString(R.string.shared_preferences_points), currentPoints);
	    // commit writes synchronously, so the new points are stored before the next screen reads
	    // them in its onCreate.
	    shared_preferences_editor.commit();
	}
	
	/**
	 * Behaves like the system back key. This class changes no counter or points on this path.
	 */
	public void backClicked (View view) {
		onBackPressed();
	}
	
	/**
	 * Moves to the next question or ends the quiz. The view argument is unused, so the explanation
	 * runnable can pass null. nextIsClickable stops a double tap from skipping a question.
	 */
	public void nextClicked (View view) {
		
		// avoid double click 
		if (nextIsClickable) {
			nextIsClickable = false;
		
			// The bitmap is taken off the view, which may still be drawn, then recycled and
			// cleared so the same one is not recycled twice here.
			if (questionImage != null) {
				((ImageView) findViewById(R.id.image)).setImageDrawable(null);
				questionImage.recycle();
				questionImage = null;
			}
		    
		    int totalCountOfQuestions = Constants.numberOfQuestionsPerLevel * Constants.numberOfLevels;
	        int currentQuestion  = shared_preferences.getInt(getString(R.string.shared_preferences_questions), 1);
		    
		    // The counter is 1-based and never passes the total: at the total the quiz ends
		    // instead of counting up. With 50 questions, question 49 moves on to 50, and question
		    // 50 opens the evaluation.
		    if (currentQuestion == totalCountOfQuestions) {
		    	
				Intent myIntent = new Intent(QuestionActivity.this, EvaluationActivity.class);
				QuestionActivity.this.startActivity(myIntent);
				MediaPlayer mp = MediaPlayer.create(getBaseContext(), R.raw.next);
				mp.setOnCompletionListener(MediaPlayer::release);
				mp.start();
				finish();
		    }
		    // update to next question in shared preferences
		    else {
		    	// Stored with commit before the new instance starts, so its onCreate reads the
		    	// raised number and works out the level from it.
		    	currentQuestion++;
			    shared_preferences_editor = shared_preferences.edit();
			    shared_preferences_editor.putInt(getString(R.string.shared_preferences_questions), currentQuestion);
			    shared_preferences_editor.commit();
			    
				// The next question is a new instance of this screen. The finish below removes the
				// current one so screens do not pile up on the back stack.
				Intent myIntent = new Intent(QuestionActivity.this, QuestionActivity.class);
				QuestionActivity.this.startActivity(myIntent);
				MediaPlayer mp = MediaPlayer.create(getBaseContext(), R.raw.next);
				mp.setOnCompletionListener(MediaPlayer::release);
				mp.start();
				finish();
		    }
		}
	}
	
	  @Override
	  public void onDestroy() {
	    super.onDestroy();
	    
	    // Recycles any bitmap still in the image view. After nextClicked the view is already
	    // empty, so this matters when the screen closes another way, such as back.
	    stripImageView((ImageView) findViewById(R.id.image));
	    
	    // Nothing still pending may reach the fields cleared below.
	    handlerShowExplanationAndNext.removeCallbacksAndMessages(null);
	    // buttonGreen is set only once an answer was clicked, and buttonRed is created in the same
	    // step, so one null check covers both. Cancelling stops pending end actions from using the
	    // buttons nulled below.
	    if (buttonGreen != null) {
	    	buttonGreen.animate().cancel();
	    	buttonRed.animate().cancel();
	    }
	    
	    // clean everything 
	    DB_PATH = null;
	    // DB_PATH and DB_NAME are static, so these nulls hold for the whole process, not just this
	    // instance.
	    DB_NAME = null;
	    // The question cursor is closed only here, because the answer handlers read it until then.
	    c.close();
	    c = null;
	    // Only this reference is dropped. The database comes from the application object and is
	    // not closed here.
	    myDB = null;
	    shared_preferences = null;
	    shared_preferences_editor = null;
	    buttonRed = null;
	    buttonGreen = null;
	  }
	  
	  /**
	   * Frees an image view's bitmap and drawable, and ignores a null view. The bitmap of a
	   * BitmapDrawable is recycled, with any exception swallowed. Then the drawable's callback is
	   * cleared so it holds no reference to the view, and the view is emptied. Because the bitmap
	   * is recycled, it must not be shared with a view still on screen.
	   */
	  public static void stripImageView(ImageView view)
      {
          if (view != null)
          {
              if (view.getDrawable() instanceof BitmapDrawable)
              {
                  try {
                      BitmapDrawable bd = (BitmapDrawable) view.getDrawable();
                      bd.getBitmap().recycle();
                  }
                  catch (Exception e) {
                  }
              }

              if (view.getDrawable() != null)
                  view.getDrawable().setCallback(null);
              view.setImageDrawable(null);
              view.getResources().flushLayoutCache();
              view.destroyDrawingCache();
          }
      }
}
