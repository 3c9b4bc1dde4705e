/*
 * Builds one greenDAO session over a database handle and wires four entity DAOs (weekly, coins,
 * cross-stitch, sign) to their configs. The constructor clones each DaoConfig from the supplied
 * map, gives the clone an identity scope of the requested type, builds the DAO on it and registers
 * that DAO under its entity class. The getters then return those fixed instances, and clear()
 * empties the four identity scopes the session owns.
 */
package elmefen.crossstitch.db;

import elmefen.crossstitch.model.Coins;
import elmefen.crossstitch.model.CrossStitch;
import elmefen.crossstitch.model.SignBean;
import elmefen.crossstitch.model.WeeklyBean;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig weeklyBeanDaoConfig;
    private final DaoConfig coinsDaoConfig;
    private final DaoConfig crossStitchDaoConfig;
    private final DaoConfig signBeanDaoConfig;

    private final WeeklyBeanDao weeklyBeanDao;
    private final CoinsDao coinsDao;
    private final CrossStitchDao crossStitchDao;
    private final SignBeanDao signBeanDao;

    /**
     * daoConfigMap must hold an entry for each of the four DAO classes; a missing one makes get
     * return null, and clone then throws a NullPointerException.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope set up here private to this session instead of sharing
        // it through the map. The scope is set before the DAO is built because AbstractDao takes
        // its identity scope from the config in its constructor.
        weeklyBeanDaoConfig = daoConfigMap.get(WeeklyBeanDao.class).clone();
        weeklyBeanDaoConfig.initIdentityScope(type);

        coinsDaoConfig = daoConfigMap.get(CoinsDao.class).clone();
        coinsDaoConfig.initIdentityScope(type);

        crossStitchDaoConfig = daoConfigMap.get(CrossStitchDao.class).clone();
        crossStitchDaoConfig.initIdentityScope(type);

        signBeanDaoConfig = daoConfigMap.get(SignBeanDao.class).clone();
        signBeanDaoConfig.initIdentityScope(type);

        weeklyBeanDao = new WeeklyBeanDao(weeklyBeanDaoConfig, this);
        coinsDao = new CoinsDao(coinsDaoConfig, this);
        crossStitchDao = new CrossStitchDao(crossStitchDaoConfig, this);
        signBeanDao = new SignBeanDao(signBeanDaoConfig, this);

        registerDao(WeeklyBean.class, weeklyBeanDao);
        registerDao(Coins.class, coinsDao);
        registerDao(CrossStitch.class, crossStitchDao);
        registerDao(SignBean.class, signBeanDao);
    }
    
    /**
     * Drops the cached entities from all four scopes, so later loads build objects from the rows
     * again instead of returning cached instances. Database rows are not touched.
     */
    public void clear() {
        weeklyBeanDaoConfig.clearIdentityScope();
        coinsDaoConfig.clearIdentityScope();
        crossStitchDaoConfig.clearIdentityScope();
        signBeanDaoConfig.clearIdentityScope();
    }

    public CoinsDao getCoinsDao() {
        return coinsDao;
    }

    public CrossStitchDao getCrossStitchDao() {
        return crossStitchDao;
    }

    public SignBeanDao getSignBeanDao() {
        return signBeanDao;
    }

    public WeeklyBeanDao getWeeklyBeanDao() {
        return weeklyBeanDao;
    }

}
