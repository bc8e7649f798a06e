package se.evvitor.sttmobile.wizard;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import java.util.List;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.ui.PageControl;

import unnamed.ListCallbacks;
import unnamed.MessageLog;
import unnamed.PageCallbacks;
import unnamed.PageFlowListener;
import unnamed.PhoneWizardPage;
import unnamed.ServerWizardPage;
import unnamed.WizardBackClickListener;
import unnamed.WizardNextClickListener;
import unnamed.WizardPage;
import unnamed.WizardPageFlow;
import unnamed.WizardPageListener;
import unnamed.WizardPageSelectedListener;
import unnamed.WizardPagerAdapter;
import unnamed.WizardPages;

/**
 * Server and phone setup: the start page, the DM80 server page and the phone page, then the
 * review list. Next on the review stores the settings (WizardNextClickListener).
 */
public class MainActivity extends FragmentActivity
        implements PageCallbacks, ListCallbacks, PageFlowListener, PageControl.OnPageControlClickListener {

    public SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private WizardPageFlow wizardModel;
    private ViewPager pager;
    private WizardPagerAdapter pagerAdapter;
    private PageControl pageIndicator;
    private List currentPageSequence;
    private boolean editingAfterReview;
    private boolean consumingPageSelected;
    private Button nextButton;
    private Button prevButton;

    public static ViewPager getPager(MainActivity activity) {
        return activity.pager;
    }

    public static WizardPagerAdapter getPagerAdapter(MainActivity activity) {
        return activity.pagerAdapter;
    }

    public static PageControl getPageIndicator(MainActivity activity) {
        return activity.pageIndicator;
    }

    public static List getCurrentPageSequence(MainActivity activity) {
        return activity.currentPageSequence;
    }

    public static boolean isEditingAfterReview(MainActivity activity) {
        return activity.editingAfterReview;
    }

    public static void setEditingAfterReview(MainActivity activity, boolean editing) {
        activity.editingAfterReview = editing;
    }

    public static boolean isConsumingPageSelected(MainActivity activity) {
        return activity.consumingPageSelected;
    }

    public static void setConsumingPageSelected(MainActivity activity, boolean consuming) {
        activity.consumingPageSelected = consuming;
    }

    public static void updateNavigation(MainActivity activity) {
        activity.updateNavigation();
    }

    /**
     * The value is written at once; commitSettings writes synchronously what is pending.
     */
    public static void saveSetting(MainActivity activity, String key, String value, SharedPreferences prefs) {
        if (activity.editor == null) {
            activity.editor = prefs.edit();
        }
        activity.editor.putString(key, value == null ? "" : value.trim());
        activity.editor.apply();
    }

    public static void commitSettings(MainActivity activity) {
        if (activity.editor != null) {
            activity.editor.commit();
        }
    }

    public static String getPrimaryServer(MainActivity activity) {
        ServerWizardPage page = (ServerWizardPage) activity.findPage(ServerWizardPage.class);
        return page == null ? null : page.getData().getString("server");
    }

    public static String getSecondaryServer(MainActivity activity) {
        ServerWizardPage page = (ServerWizardPage) activity.findPage(ServerWizardPage.class);
        return page == null ? null : page.getData().getString("secserver");
    }

    public static String getPhoneNumber(MainActivity activity) {
        PhoneWizardPage page = (PhoneWizardPage) activity.findPage(PhoneWizardPage.class);
        return page == null ? null : page.getData().getString("phonenumber");
    }

    public static String getPhoneName(MainActivity activity) {
        PhoneWizardPage page = (PhoneWizardPage) activity.findPage(PhoneWizardPage.class);
        return page == null ? null : page.getData().getString("phoneName");
    }

    private WizardPage findPage(Class type) {
        for (Object page : wizardModel.getCurrentPages()) {
            if (type.isInstance(page)) {
                return (WizardPage) page;
            }
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.wizard);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        wizardModel = new WizardPages(this);
        if (savedInstanceState != null) {
            wizardModel.restoreState(savedInstanceState.getBundle("model"));
        }
        wizardModel.addListener(this);

        pagerAdapter = new WizardPagerAdapter(this, getSupportFragmentManager());
        pager = (ViewPager) findViewById(R.id.pager);
        pageIndicator = (PageControl) findViewById(R.id.strip);
        pageIndicator.setOnPageControlClickListener(this);
        nextButton = (Button) findViewById(R.id.next_button);
        prevButton = (Button) findViewById(R.id.prev_button);

        currentPageSequence = wizardModel.getCurrentPages();
        recalculateCutOffPage();
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(new WizardPageSelectedListener(this));
        nextButton.setOnClickListener(new WizardNextClickListener(this));
        prevButton.setOnClickListener(new WizardBackClickListener(this));

        onStateChanged();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle("model", wizardModel.saveState());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        wizardModel.removeListener(this);
    }

    private void updateNavigation() {
        int position = pager.getCurrentItem();
        if (position == currentPageSequence.size()) {
            nextButton.setText(R.string.texts_save);
        } else {
            nextButton.setText(editingAfterReview ? R.string.texts_review : R.string.common_continue);
            nextButton.setEnabled(position != pagerAdapter.getPageLimit());
        }
        prevButton.setVisibility(position <= 0 ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Pages after the first required page that is not valid yet cannot be reached.
     */
    private boolean recalculateCutOffPage() {
        int cutOffPage = currentPageSequence.size() + 1;
        for (int i = 0; i < currentPageSequence.size(); i++) {
            WizardPage page = (WizardPage) currentPageSequence.get(i);
            if (page.isRequired() && !page.isValid()) {
                cutOffPage = i;
                break;
            }
        }
        if (pagerAdapter.getPageLimit() != cutOffPage) {
            pagerAdapter.setPageLimit(cutOffPage);
            return true;
        }
        return false;
    }

    // PageFlowListener

    @Override
    public void onPageChanged(WizardPage page) {
        if (page.isRequired() && recalculateCutOffPage()) {
            // Pages also change while the pager resumes their fragments (ServerSettingsFragment.onResume
            // sets the stored server); a data set change there would re-enter the fragment transaction.
            pager.post(new Runnable() {
                @Override
                public void run() {
                    pagerAdapter.notifyDataSetChanged();
                }
            });
        }
        updateNavigation();
    }

    @Override
    public void onStateChanged() {
        currentPageSequence = wizardModel.getCurrentPages();
        recalculateCutOffPage();
        pageIndicator.setPageCount(currentPageSequence.size() + 1);
        pagerAdapter.notifyDataSetChanged();
        updateNavigation();
    }

    // PageCallbacks

    @Override
    public WizardPage getPage(String key) {
        return wizardModel.findPage(key);
    }

    @Override
    public void onPageLeft(String key) {
        MessageLog.log("Wizard page left: " + key);
        updateNavigation();
    }

    @Override
    public void onPageEntered(String key) {
        MessageLog.log("Wizard page entered: " + key);
        updateNavigation();
    }

    @Override
    public void onPhoneNumberChanged(String number) {
        PhoneWizardPage page = (PhoneWizardPage) findPage(PhoneWizardPage.class);
        if (page != null) {
            page.getData().putString("phonenumber", number);
            page.notifyOwner();
        }
    }

    @Override
    public void onPhoneNameChanged(String name) {
        PhoneWizardPage page = (PhoneWizardPage) findPage(PhoneWizardPage.class);
        if (page != null) {
            page.getData().putString("phoneName", name);
            page.notifyOwner();
        }
    }

    // ListCallbacks

    @Override
    public WizardPageFlow getItemManager() {
        return wizardModel;
    }

    @Override
    public void onItemSelected(String pageKey) {
        for (int i = currentPageSequence.size() - 1; i >= 0; i--) {
            if (((WizardPage) currentPageSequence.get(i)).getFullKey().equals(pageKey)) {
                consumingPageSelected = true;
                editingAfterReview = true;
                pager.setCurrentItem(i);
                updateNavigation();
                break;
            }
        }
    }

    // PageControl.OnPageControlClickListener

    @Override
    public void onNext() {
        new WizardPageListener(this).onPageChanged(pager.getCurrentItem() + 1);
    }

    @Override
    public void onPrevious() {
        new WizardPageListener(this).onPageChanged(pager.getCurrentItem() - 1);
    }
}
