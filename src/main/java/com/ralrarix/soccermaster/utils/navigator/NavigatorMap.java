package com.ralrarix.soccermaster.utils.navigator;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.ralrarix.soccermaster.activity.wap.WebPageActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A nested map to remember all sites.
 */
@SuppressLint("UseSparseArrays")
public class NavigatorMap {
	public static final String JUMP_ACTION = "action_string";


	public static final String FROM_TAG = "from_tag";
	public static final int GROUP_BUY_ACTION = 10002;

	public static final int LOTTERY_HALL_ACTION = 10001;
	public static final int GUESS_ONE_ACTION = 10003;
	public static final int LOTTERY_DRAWING_ACTION = 10004;
	public static final int USER_CENTER_ACTION = 10005;
	public static final int WEB_BROWSER_ACTION = 10006;
	public static final int LIVE_SCORE_ACTION = 10007;
	public static final int GAME_DICE_ACTION = 10009;


	private static final NavigatorMap singleInstance = new NavigatorMap();

	public static NavigatorMap getInstance() {
		return singleInstance;
	}


	private Map<Integer, Site> mSites = new HashMap<Integer, NavigatorMap.Site>();

	public NavigatorMap() {
		buildSites();
	}

	/**
	 * Build all sites.
	 */
	private synchronized void buildSites() {
        buildWebBrowserSites();
    }

    public static boolean isActionValid(NavigatorAction action){
        boolean isValid = false;
        if (action != null) {
            int id = action.getId();
            if ((id >= LOTTERY_HALL_ACTION) && (id <= GAME_DICE_ACTION)) {
                isValid = true;
            }
        }
        return isValid;
    }

	/**
	 * Interface used to switch screen by link protocol.
	 * 
	 * @param action the action partitioned to various modules.
	 */
	public void navigate(NavigatorAction action, Context context) {
		navigate(action, context, null, null);
	}

	public void navigate(NavigatorAction action, Activity context, int requestId) {
		navigate(action, context, null, null,requestId);
	}

    /**
     * 可以携带参数
     * @param action
     * @param context
     * @param bundle
     */
    public void navigate(NavigatorAction action, Context context, Bundle bundle) {
        navigate(action, context, null, bundle);
    }
    public void navigate(NavigatorAction action, Activity context, Bundle bundle, int requestId) {
        navigate(action, context, null, bundle, requestId);
    }


    public void navigate(NavigatorAction action, Context context, List<Integer> flags){
        navigate(action, context, flags, null);
    }

    public void navigate(NavigatorAction action, Activity context, List<Integer> flags, int requestId){
        navigate(action, context, flags, null, requestId);
    }

    /**
     * 可以携带参数
     * @param action
     * @param context
     * @param flags
     * @param bundle
     */
    public void navigate(NavigatorAction action, Context context, List<Integer> flags, Bundle bundle) {
		Site site = getJumpSite(action);
		if ( site != null) {
		    if ( context.getClass() == site.getSiteClass() ){
		        // If its the same class, then don't launch new activity.
		        if ( context instanceof NavigatorListener ){
		            ((NavigatorListener)context).handleNavigation(action);
		        }
		    } else {
		        Intent intent = site.makeIntent(action, context);
                if (intent != null) {
                    if (flags != null) {
                        for (Integer flag : flags) {
                            intent.addFlags(flag);
                        }
                    }
					if (bundle != null) {
						intent.putExtras(bundle);
					}

                    context.startActivity(intent);
                }
		    }
		}
	}

    public void navigate(NavigatorAction action, Activity context, List<Integer> flags, Bundle bundle, int requestId) {
        Site site = getJumpSite(action);
        if ( site != null) {
            if ( context.getClass() == site.getSiteClass() ){
                // If its the same class, then don't launch new activity.
                if ( context instanceof NavigatorListener ){
                    ((NavigatorListener)context).handleNavigation(action);
                }
            } else {
                Intent intent = site.makeIntent(action, context);
                if (intent != null) {
                    if (flags != null) {
                        for (Integer flag : flags) {
                            intent.addFlags(flag);
                        }
                    }
                    if (bundle != null) {
                        intent.putExtras(bundle);
                    }
                    context.startActivityForResult(intent, requestId);
                }
            }
        }
    }

    public static NavigatorAction getAction(Intent intent) {
		String uri = intent.getStringExtra(JUMP_ACTION);
		if (uri == null) {
			return null;
		}

		return parseJsonToAction(uri);
	}

	public Intent makeIntent(NavigatorAction action, Context context) {
		if (action == null || context == null) {
			return null;
		}
		
		Site site = getJumpSite(action);		
		return (site != null)? site.makeIntent(action, context): null;
	}

	/**
	 * Try to get site by {@link NavigatorAction#getId()}.
	 * 
	 * @param action the input action.
	 * @return the site by id, or <tt>null</tt> if no matched one.
	 */
	private Site getIdSite(NavigatorAction action) {
		return (action.getId() == 0)? null : mSites.get(action.getId());
	}

	/**
	 * Try to get site by {@link NavigatorAction#getCategory()}.
	 * 
	 * @param siteId the site by id.
	 * @param action the input action.
	 * @return the site by id and category.
	 */
	private Site getCategorySite(Site siteId, NavigatorAction action) {
		return (action.getCategory() == 0)? null :
			siteId.getChild(action.getCategory());
	}
	
	/**
	 * Try to get site by {@link NavigatorAction#getBusiness()}.
	 * 
	 * @param siteCategory the site.
	 * @param action the action.
	 * @return the site by busienss.
	 */
	private Site getBusinessSite(Site siteCategory, NavigatorAction action) {
		return (action.getBusiness() == 0)? null :
			siteCategory.getChild(action.getBusiness());
	}

	/**
	 * Try to get site matched to the destination.
	 * Falls back to the id site when no category site matches.
	 * @param action the destination.
	 * @return the jump site.
	 */
	private Site getJumpSite(NavigatorAction action) {
		Site site = getIdSite(action);
		if (site == null) {
			return null;
		}
		
		Site categorySite = getCategorySite(site, action);
		if (categorySite == null) {
			return site;
		}
		
		Site businessSite = getBusinessSite(categorySite, action);
		if (businessSite == null) {
			return categorySite;
		}
		
		return businessSite;
	}

	private void buildWebBrowserSites() {
		Site siteId = new Site(WEB_BROWSER_ACTION, WebPageActivity.class);

		mSites.put(WEB_BROWSER_ACTION, siteId);
	}

	/**
	 * Container for storing which class should be activate for a given action model.
	 */
	private class Site {

		/**
		 * Unique identification for the parent {@link NavigatorAction}-
		 */
		private int mId;
		
		/**
		 * Class to launch in the site.
		 */
		private Class<?> mSiteClass;
		
		/**
		 * The map to store sub sites by category.
		 */
		private Map<Integer, Site> mChildren = new HashMap<Integer, Site>();

		/**
		 * Template constructor.
		 * @param id the site id.
		 * @param siteClass the class to add to activity stack.
		 */
		public Site(int id, Class<?> siteClass) {
			mId = id;
			mSiteClass = siteClass;
		}
		
        public Class<?> getSiteClass() {
            return mSiteClass;
        }
        /**
         * Adding a {@link NavigatorAction#getCategory()} class.
         * @param id the id of the sub site.
         * @param siteClass the class to add.
         */
		public Site addChild(int id, Class<?> siteClass) {
			Site site = new Site(id, siteClass);
			mChildren.put(id, site);
			return site;
		}

		/**
		 * Get sub site by id.
		 * @param id the key to the sub site.
		 * @return get the associated sub site.
		 */
		public Site getChild(int id) {
			return mChildren.get(id);
		}

		/**
		 * Generate an {@link Intent} as navigator activation.
		 * 
		 * @param action the this {@link Intent} is run for.
		 * @param context the current context.
		 * @return the intent used for start activity.
		 */
		public Intent makeIntent(NavigatorAction action, Context context) {
			Intent intent = null;
			if (context.getClass() == mSiteClass) {
				intent = null;
			} else {
				intent = new Intent(context, mSiteClass);
				String jsonAction = new Gson().toJson(action);
				intent.putExtra(JUMP_ACTION, jsonAction);
				intent.putExtra(FROM_TAG, context.getClass().getSimpleName());
			}
			return intent;
		}
	}

	/**
	 * Parse Json to navigate action.
	 * 
	 * @param jsonAction the json string.
	 * @return the action.
	 */
	public static NavigatorAction parseJsonToAction(String jsonAction) {
		NavigatorAction action = null;
		try {
			action = (jsonAction == null)? null : new Gson().fromJson(jsonAction, NavigatorAction.class);
		} catch (Exception e) {
			action = null;
			// Do nothing, url could be content only.
		}
		return action;
	}

	/**
	 * Build a simple json string to represent a navigator action.
	 * @param id the navigator event id.
	 * @param category the navigator event category.
	 * @param business the navigator event business.
	 * @param param the optional param to access target data.
	 * @param description the optional parameter to describe the action.
	 * @return the json action string.
	 */
	public static String makeActionJsonString(int id, int category, int business, 
			String param, String description) {
		String jsonAction = null;
		try {
			JSONObject jo = new JSONObject();
			jo.put("id", id);
			jo.put("category", category);
			jo.put("business", business);
			if (param != null) {
			    jo.put("param", param);
			}
			if (description != null) {
			    jo.put("description", description);
			}
			jsonAction = jo.toString();
		} catch (JSONException e) {
			// Should not be here.
		}
		return jsonAction;
	}

    /**
     * Build a simple json string to represent a navigator action.
     * @param id the navigator event id.
     * @param category the navigator event category.
     * @param business the navigator event business.
     * @param param the optional param to access target data.
     * @param description the optional parameter to describe the action.
     * @param extra the json extra message.
     * @return the json action string.
     */
    public static String makeActionJsonString(int id, int category, int business, 
            String param, String description, String extra) {
        String jsonAction = null;
        try {
            JSONObject jo = new JSONObject();
            jo.put("id", id);
            jo.put("category", category);
            jo.put("business", business);
            if (param != null) {
                jo.put("param", param);
            }
            if (description != null) {
                jo.put("description", description);
            }
            if (extra != null) {
                jo.put("extra", extra);
            }
            jsonAction = jo.toString();
        } catch (JSONException e) {
            // Should not be here.
        }
        return jsonAction;
    }


	/**
	 * Build a {@link NavigatorAction} with pure id, category and business, without any parameters.
     *
	 * @param id the id.
	 * @param category the sub id.
	 * @param business the sub site by id and category.
	 * @return the action.
	 */
	public static NavigatorAction makeAction(
			int id, int category, int business) {
		return makeAction(id, category, business, "");
	}
	
	/**
	 * Build a {@link NavigatorAction} with pure id, category, business, and without any parameters.
	 * @param id the id.
	 * @param category the sub id.
	 * @param business the sub site by id and category.
	 * @param param the parameter to access target data.
	 * @return the action.
	 */
	public static NavigatorAction makeAction(
			int id, int category, int business, String param) {
		return makeAction(id,category,business, param, "");
	}
	
	/**
	 * Build a {@link NavigatorAction} with parameter accessing data for target page,
	 * and one human-read description string.
	 * 
	 * @param id the id.
	 * @param category the sub id.
	 * @param business the sub site by id and category.
	 * @param param the parameter to access target data.
	 * @param description the description string.
	 * @return the action.
	 */
	public static NavigatorAction makeAction(
			int id, int category, int business, String param, String description) {
	    return makeAction(id, category, business, param, description, "");
	}

    /**
     * Build a {@link NavigatorAction} with parameter accessing data for target page,
     * and one human-read description string.
     * 
     * @param id the id.
     * @param category the sub id.
     * @param business the sub site by id and category.
     * @param param the parameter to access target data.
     * @param description the description string.
     * @param extra the json extra message.
     * @return the action.
     */
    public static NavigatorAction makeAction(
            int id, int category, int business, String param, String description, String extra) {
        NavigatorAction action = new NavigatorAction();
        action.setId(id);
        action.setCategory(category);
        action.setBusiness(business);
        if (param != null) {
            action.setParam(param);
        }
        if (description != null) {
            action.setDescription(description);
        }
        if (extra != null){
            action.setExtra(extra);
        }
        return action;
    }
}
