package elmefen.crossstitch;

import com.facebook.CallbackManager;
import com.synotix.ui.BSApplication;

import elmefen.crossstitch.db.CoinsDao;
import elmefen.crossstitch.db.DaoMaster;
import elmefen.crossstitch.db.DaoSession;
import elmefen.crossstitch.db.MyOpenHelper;
import elmefen.crossstitch.listener.ActivityLifecycleListener;
import elmefen.crossstitch.model.Coins;

/**
 * The game's application: the one instance, the game's own database (apart from the library's
 * baseframedb.db) with its coin row, and the Facebook callback manager that MainActivity hands
 * every activity result to.
 */
public class CrossStitchApplication extends BSApplication {

    private static final String DB_NAME = "crossstitch.db";

    public static CallbackManager sCallbackManager;

    private static CrossStitchApplication sInstance;

    private DaoSession mDaoSession;

    public static CrossStitchApplication getInstance() {
        return sInstance;
    }

    public DaoSession getDaoSession() {
        return mDaoSession;
    }

    @Override
    public void onCreate() {
        // Set first: util/Constant and DailyUpdateManager read it in their static fields.
        sInstance = this;
        super.onCreate();
        mDaoSession = new DaoMaster(new MyOpenHelper(this, DB_NAME).getWritableDb()).newSession();
        // DbAction adds to and takes from this one row of kind "coin"; it starts empty.
        CoinsDao coinsDao = mDaoSession.getCoinsDao();
        if (coinsDao.queryBuilder().where(CoinsDao.Properties.Kind.eq("coin")).count() == 0) {
            coinsDao.insert(new Coins(null, "coin", "0"));
        }
        sCallbackManager = CallbackManager.Factory.create();
        registerActivityLifecycleCallbacks(new ActivityLifecycleListener());
    }
}
