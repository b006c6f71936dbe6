/*
 * Button that swaps its background and text colours while pressed and restores them on release or
 * cancel, driven by an OnTouchListener. Each colour may be set as an int or as a string for
 * Color.parseColor; a nonzero int wins over the string, and 0 or "" means unset. When rounded is
 * true, background colours go into a GradientDrawable that setRounded installs as the background,
 * using the shape and corner radius set earlier; otherwise they go straight to the view
 * background. Optional background resources are applied after the colours, so they take
 * precedence. applyState repeats the touch logic for state 0 (pressed) and state 1 (normal).
 */
package com.quicksdk.apiadapter.undefined.button;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

public class StateButton extends Button {

    String normalColorString = "";
    /**
     * 0 means unset because it is also the int value of Color.TRANSPARENT. A fully transparent
     * colour therefore cannot be chosen through the int setter and must come from the string
     * field.
     */
    int normalColor = 0;

    String pressedColorString = "";
    int pressedColor = 0;

    /**
     * Resource ids, where 0 means none. A pressed resource is set after the pressed colour, so it
     * replaces whatever background that colour produced.
     */
    int normalBackgroundResource = 0;
    int pressedBackgroundResource = 0;

    String normalTextColorString = "";
    int normalTextColor = 0;

    String pressedTextColorString = "";
    int pressedTextColor = 0;

    /**
     * Read by setRounded. setCornerRadius stores it and writes it to the drawable.
     */
    private float cornerRadius = 8f;
    /**
     * False while the constructor runs, so construction always takes the
     * setBackgroundColor(Color.TRANSPARENT) branch.
     */
    Boolean rounded = false;
    /**
     * Only setRounded reads this, so a later setShape has no effect until setRounded(true) is
     * called again.
     */
    private int shape = GradientDrawable.RECTANGLE;

    /**
     * Created lazily by whichever method first needs it. Colours written to it show only while it
     * is the view background, which setRounded(true) and the release handler install.
     */
    GradientDrawable backgroundDrawable;

    /**
     * Passes a null attribute set and default style 0 to Button, so no XML attributes are read.
     * Callers reach it through the public (Context, char) constructor.
     */
    private StateButton(Context context) {
        super(context, null ,0);
        if (rounded) {
			if(backgroundDrawable == null){
        		backgroundDrawable = new GradientDrawable();
			}
            backgroundDrawable.setColor(Color.TRANSPARENT);
        } else {
            setBackgroundColor(Color.TRANSPARENT);
        }

        setGravity(Gravity.CENTER);

        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A cancelled touch restores the normal colours like a release; move events change
                // nothing.
                int state = event.getAction();
                Log.d("quicksdk button", "state:" + state);
                // On press, the background comes from pressedColor, else from pressedColorString,
                // else stays unchanged. The text colour follows the same order and also stays
                // unchanged when neither is set.
                if (state == MotionEvent.ACTION_DOWN) {
					if(pressedColor != 0){
	                    if (!rounded) {
	                        setBackgroundColor(pressedColor);
	                    }else{
							if(backgroundDrawable == null){
                                backgroundDrawable = new GradientDrawable();
							}
							backgroundDrawable.setColor(pressedColor);
						}
					}else{
						if (!pressedColorString.equals("")) {
		                    if (!rounded) {
		                        setBackgroundColor((Color.parseColor(pressedColorString)));
		                    }else{
								if(backgroundDrawable == null){
	                                backgroundDrawable = new GradientDrawable();
								}
								backgroundDrawable.setColor((Color.parseColor(pressedColorString)));
							}
		                }
					}
					if(pressedTextColor == 0){
						if(!pressedTextColorString.equals("")){
							setTextColor(Color.parseColor(pressedTextColorString));
						}
					}else{
						setTextColor(pressedTextColor);
					}
                    // Applied last, so a pressed resource overrides the pressed colour just set.
                    if (pressedBackgroundResource != 0) {
                        setBackgroundResource(pressedBackgroundResource);
                    }
                }

                if (state == MotionEvent.ACTION_UP || state == MotionEvent.ACTION_CANCEL) {

                    // On release, the background comes from normalColor, else normalColorString,
                    // else transparent. For example, with normalColor 0 and normalColorString
                    // "#3366FF", the string is parsed and applied.
                    if (normalColor != 0 || !normalColorString.equals("")) {
                        if (normalColor != 0) {
                            if (rounded) {
								if(backgroundDrawable == null){
                                	backgroundDrawable = new GradientDrawable();
								}
                                backgroundDrawable.setColor(normalColor);
                            } else {
                                setBackgroundColor(normalColor);
                            }
                        } else {
                            if (rounded) {
								if(backgroundDrawable == null){
                                backgroundDrawable = new GradientDrawable();
								}
                                backgroundDrawable.setColor((Color.parseColor(normalColorString)));
                            } else {
                                setBackgroundColor((Color.parseColor(normalColorString)));
                            }
                        }
                    } else {
                        if (!rounded) {
                            setBackgroundColor(Color.TRANSPARENT);
                        } else {
							if(backgroundDrawable == null){
                                backgroundDrawable = new GradientDrawable();
							}
                            backgroundDrawable.setColor(Color.TRANSPARENT);
                        }
                    }

					// Unlike the press branch, missing normal text colours fall back to black, so
					// text that was recoloured on press never keeps that colour after release.
					if (normalTextColor == 0 && normalTextColorString.equals("")) {
                        setTextColor(Color.BLACK);
                    } else {
                        if(normalTextColor == 0) {
                            setTextColor(Color.parseColor(normalTextColorString));
                        }else {
                            setTextColor(normalTextColor);
                        }
                    }

                    // For a non-rounded button, the setBackgroundColor call above has already
                    // replaced any pressed resource, so only the rounded case needs the drawable
                    // put back.
                    if (normalBackgroundResource != 0) {
                        setBackgroundResource(normalBackgroundResource);
                    } else if (rounded) {
                        // A pressed resource replaced the rounded drawable; it comes back here.
                        setBackgroundDrawable(backgroundDrawable);
                    }

                }

                // Returning false lets onTouchEvent run too, so click listeners on this button fire.
                return false;
            }
        });

    }

    // The extra parameter only selects this overload; its value is not used.
    private StateButton(Context context, byte tag) {
        this(context);
    }

    /**
     * Public entry point; it chains through the byte overload to the Context constructor.
     */
    public StateButton(Context context, char tag) {
        this(context, (byte) 0);
    }

    /**
     * Applies the same background reset, gravity and touch handler as the Context constructor, but
     * with the current rounded value. Calling it after setRounded(true) therefore resets the
     * drawable colour instead of the view background.
     */
    private void initStyle(){
        if (rounded) {
            if(backgroundDrawable == null){
                backgroundDrawable = new GradientDrawable();
            }
            backgroundDrawable.setColor(Color.TRANSPARENT);
        } else {
            setBackgroundColor(Color.TRANSPARENT);
        }

        setGravity(Gravity.CENTER);

        // Replaces the listener set in the constructor, since a View keeps only one
        // OnTouchListener.
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int state = event.getAction();
                Log.d("quicksdk button", "state:" + state);
                if (state == MotionEvent.ACTION_DOWN) {
                    if(pressedColor != 0){
                        if (!rounded) {
                            setBackgroundColor(pressedColor);
                        }else{
                            if(backgroundDrawable == null){
                                backgroundDrawable = new GradientDrawable();
                            }
                            backgroundDrawable.setColor(pressedColor);
                        }
                    }else{
                        if (!pressedColorString.equals("")) {
                            if (!rounded) {
                                setBackgroundColor((Color.parseColor(pressedColorString)));
                            }else{
                                if(backgroundDrawable == null){
                                    backgroundDrawable = new GradientDrawable();
                                }
                                backgroundDrawable.setColor((Color.parseColor(pressedColorString)));
                            }
                        }
                    }
                    if(pressedTextColor == 0){
                        if(!pressedTextColorString.equals("")){
                            setTextColor(Color.parseColor(pressedTextColorString));
                        }
                    }else{
                        setTextColor(pressedTextColor);
                    }
                    if (pressedBackgroundResource != 0) {
                        setBackgroundResource(pressedBackgroundResource);
                    }
                }

                if (state == MotionEvent.ACTION_UP || state == MotionEvent.ACTION_CANCEL) {

                    if (normalColor != 0 || !normalColorString.equals("")) {
                        if (normalColor != 0) {
                            if (rounded) {
                                if(backgroundDrawable == null){
                                    backgroundDrawable = new GradientDrawable();
                                }
                                backgroundDrawable.setColor(normalColor);
                            } else {
                                setBackgroundColor(normalColor);
                            }
                        } else {
                            if (rounded) {
                                if(backgroundDrawable == null){
                                    backgroundDrawable = new GradientDrawable();
                                }
                                backgroundDrawable.setColor((Color.parseColor(normalColorString)));
                            } else {
                                setBackgroundColor((Color.parseColor(normalColorString)));
                            }
                        }
                    } else {
                        if (!rounded) {
                            setBackgroundColor(Color.TRANSPARENT);
                        } else {
                            if(backgroundDrawable == null){
                                backgroundDrawable = new GradientDrawable();
                            }
                            backgroundDrawable.setColor(Color.TRANSPARENT);
                        }
                    }

                    if (normalTextColor == 0 && normalTextColorString.equals("")) {
                        setTextColor(Color.BLACK);
                    } else {
                        if(normalTextColor == 0) {
                            setTextColor(Color.parseColor(normalTextColorString));
                        }else {
                            setTextColor(normalTextColor);
                        }
                    }

                    if (normalBackgroundResource != 0) {
                        setBackgroundResource(normalBackgroundResource);
                    } else if (rounded) {
                        setBackgroundDrawable(backgroundDrawable);
                    }

                }

                return false;
            }
        });
    }



    /**
     * Applies the pressed look for state 0 and the normal look for state 1 without a touch event.
     * Any other value is logged and changes nothing.
     */
    private void applyState(int state) {
        Log.d("quicksdk button", "state:" + state);
        if (state == 0) {
            if(pressedColor != 0){
                if (rounded) {
                    if(backgroundDrawable == null){
                        backgroundDrawable = new GradientDrawable();
                    }
                    backgroundDrawable.setColor(pressedColor);
                } else {
                    setBackgroundColor(pressedColor);
                }
            }else{
                if (!pressedColorString.equals("")) {
                    if (rounded) {
                        if(backgroundDrawable == null){
                            backgroundDrawable = new GradientDrawable();
                        }
                        backgroundDrawable.setColor((Color.parseColor(pressedColorString)));
                    } else {
                        setBackgroundColor((Color.parseColor(pressedColorString)));
                    }
                }
            }

            // Tests the int first, as the touch handler does; only the order of the checks
            // differs.
            if(pressedTextColor != 0) {
                setTextColor(pressedTextColor);
            }else {
                if(!pressedTextColorString.equals("")) {
                    setTextColor(Color.parseColor(pressedTextColorString));
                }
            }


            if (pressedBackgroundResource != 0) {
                setBackgroundResource(pressedBackgroundResource);
            }
        }

        if (state == 1) {
            // With both normal colours unset, the background becomes transparent, as on release.
            if (normalColor == 0 && normalColorString.equals("")) {
                if (rounded) {
                    if(backgroundDrawable == null){
                        backgroundDrawable = new GradientDrawable();
                    }
                    backgroundDrawable.setColor(Color.TRANSPARENT);
                } else {
                    setBackgroundColor(Color.TRANSPARENT);
                }
            } else {
                if (normalColor != 0) {
                    if (rounded) {
                        if(backgroundDrawable == null){
                            backgroundDrawable = new GradientDrawable();
                        }
                        backgroundDrawable.setColor(normalColor);
                    } else {
                        setBackgroundColor(normalColor);
                    }
                } else {
                    if (rounded) {
                        if(backgroundDrawable == null){
                            backgroundDrawable = new GradientDrawable();
                        }
                        backgroundDrawable.setColor((Color.parseColor(normalColorString)));
                    } else {
                        setBackgroundColor((Color.parseColor(normalColorString)));
                    }
                }
            }

            if (normalTextColor == 0 && normalTextColorString.equals("")) {
                setTextColor(Color.BLACK);
            } else {
                if(normalTextColor != 0) {
                    setTextColor(normalTextColor);
                }else {
                    setTextColor(Color.parseColor(normalTextColorString));
                }
            }


            if (normalBackgroundResource != 0) {
                setBackgroundResource(normalBackgroundResource);
            } else if (rounded) {
                setBackgroundDrawable(backgroundDrawable);
            }

        }
    }


    /**
     * Stores the string and paints it at once. The int normalColor is left as it is, so if it is
     * nonzero the next release repaints with the int instead. For example, after
     * setNormalColor(Color.RED), a later setNormalColor("#00FF00") shows green only until the
     * first release.
     */
    public void setNormalColor(String normalColor) {
        this.normalColorString = normalColor;
        // An empty string paints the background transparent, which matches the unset case on
        // release.
        if (normalColor.equals("")) {
            if (rounded) {
                if(backgroundDrawable == null){
                    backgroundDrawable = new GradientDrawable();
                }
                backgroundDrawable.setColor(Color.TRANSPARENT);
            } else {
                setBackgroundColor(Color.TRANSPARENT);
            }
        } else {
            if (rounded) {
                if(backgroundDrawable == null){
                    backgroundDrawable = new GradientDrawable();
                }
                backgroundDrawable.setColor(Color.parseColor(normalColor));
            } else {
                setBackgroundColor(Color.parseColor(normalColor));
            }
        }
    }

    /**
     * A value of 0 paints the background transparent immediately and makes release fall back to
     * normalColorString.
     */
    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
        if (normalColor == 0) {
            if (rounded) {
                if(backgroundDrawable == null){
                    backgroundDrawable = new GradientDrawable();
                }
                backgroundDrawable.setColor(Color.TRANSPARENT);
            } else {
                setBackgroundColor(Color.TRANSPARENT);
            }
        } else {
            if (rounded) {
                if(backgroundDrawable == null){
                    backgroundDrawable = new GradientDrawable();
                }
                backgroundDrawable.setColor(normalColor);
            } else {
                setBackgroundColor(normalColor);
            }
        }
    }


    /**
     * Only stored; it takes effect on the next press.
     */
    public void setPressedColor(int pressedColor) {
        this.pressedColor = pressedColor;
    }

    public void setPressedColor(String pressedColor) {
        pressedColorString = pressedColor;
    }

    /**
     * A value of 0 is stored but leaves the current background alone; release then rebuilds the
     * background from the colours.
     */
    public void setNormalBackgroundResource(int normalBackgroundResource) {
        this.normalBackgroundResource = normalBackgroundResource;
        if (normalBackgroundResource != 0) {
            setBackgroundResource(normalBackgroundResource);
        }
    }

    /**
     * Only stored; it is applied on the next press.
     */
    public void setPressedBackgroundResource(int pressedBackgroundResource) {
        this.pressedBackgroundResource = pressedBackgroundResource;
    }

    public void setCornerRadius(float cornerRadius) {
		// The drawable is created if needed so the radius can be written to it. If the drawable is
		// already the background, the new radius shows at once.
		if(backgroundDrawable == null){
        	backgroundDrawable = new GradientDrawable();
		}
        this.cornerRadius = cornerRadius;
        backgroundDrawable.setCornerRadius(cornerRadius);
    }

    /**
     * Parses and applies the colour at once. Release parses the stored string again each time,
     * unless normalTextColor is nonzero.
     */
    public void setNormalTextColor(String normalTextColor) {
        this.normalTextColorString = normalTextColor;
        setTextColor(Color.parseColor(normalTextColor));
    }

    /**
     * Nonzero values take priority over the string on release. A value of 0 applies transparent
     * text now but counts as unset afterwards.
     */
    public void setNormalTextColor(int normalTextColor) {
        this.normalTextColor = normalTextColor;
        setTextColor(normalTextColor);
    }

    /**
     * Only stored; the press branch reads it when pressedTextColor is 0.
     */
    public void setPressedTextColor(String pressedTextColor) {
        this.pressedTextColorString = pressedTextColor;
    }

    public void setPressedTextColor(int pressedTextColor) {
        this.pressedTextColor = pressedTextColor;
    }


    public void setShape(int shape) {
        this.shape = shape;
    }

    /**
     * Setting false only changes the flag. The drawable stays the background until a colour or
     * resource call replaces it, and later colour calls go to the view background.
     */
    public void setRounded(Boolean rounded) {
        this.rounded = rounded;
        // Colours set before this call went to the view background, not the drawable, so the
        // installed drawable holds none of them until the next colour setter or release repaints
        // it.
        if (rounded) {
            {
				if(backgroundDrawable == null){
                	backgroundDrawable = new GradientDrawable();
				}
                backgroundDrawable.setShape(shape);
                backgroundDrawable.setCornerRadius(cornerRadius);
                // Installing the drawable here also discards any earlier background resource until
                // the next press or release applies one again.
                this.setBackgroundDrawable(backgroundDrawable);
            }
        }
    }
}
