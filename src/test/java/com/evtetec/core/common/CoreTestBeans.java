/*
 * Supplies the beans CoreCommonTest needs: a repository that records insert, update and
 * delete-by-id calls as strings, a service binding CoreServiceImpl to it, and a local event with a
 * listener that writes down the data source name and user id seen while handling it.
 */
package com.evtetec.core.common;

import com.evtetec.core.HorizonCore;
import com.evtetec.core.common.entity.DataEntity;
import com.evtetec.core.common.event.LocalEvent;
import com.evtetec.core.common.event.SuperEventListener;
import com.evtetec.core.common.repository.CoreRepository;
import com.evtetec.core.common.service.impl.CoreServiceImpl;
import com.evtetec.datasource.util.DataSourceContextHolder;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;
import org.springframework.stereotype.Service;

/**
 * 测试用的组件：CoreServiceImpl 的仓库与服务，记录处理上下文的事件监听器
 */
public class CoreTestBeans {

	/** 记录调用的仓库 */
	@Component
	public static class RecordingRepository implements CoreRepository<DataEntity> {
		/**
		 * Entries look like insert:<id>; the list lives as long as the singleton bean, so it keeps
		 * entries from earlier tests in the same context.
		 */
		public final List<String> calls = new ArrayList<>();

		public void insert(DataEntity t) {
			calls.add("insert:" + t.getId());
		}

		public void insertSelective(DataEntity t) {
		}

		public void deleteId(String id) {
			calls.add("deleteId:" + id);
		}

		public void deleteSelective(DataEntity t) {
		}

		public void deleteBatchIds(List<String> idList) {
		}

		public void update(DataEntity t) {
			calls.add("update:" + t.getId());
		}

		public void updateBatch(List<DataEntity> tList) {
		}

		public DataEntity get(DataEntity t) {
			return t;
		}

		/**
		 * Returns a new entity carrying only the id, without any lookup.
		 */
		public DataEntity getId(String id) {
			return new DataEntity(id);
		}

		public List<DataEntity> findListIds(List<String> idList) {
			return null;
		}

		public List<DataEntity> findList(DataEntity t) {
			return null;
		}

		public List<DataEntity> findList() {
			return null;
		}

		public List<DataEntity> findParam(DataEntity param) {
			return null;
		}

		/**
		 * Counts recorded calls rather than rows.
		 */
		public int getCount(DataEntity t) {
			return calls.size();
		}
	}

	/**
	 * No body: the generic base class supplies save and the other operations for DataEntity over
	 * RecordingRepository.
	 */
	@Service
	public static class EntityService extends CoreServiceImpl<RecordingRepository, DataEntity> {
	}

	/** 本节点的事件：记录处理时的数据源与用户 */
	public static class Recorded extends LocalEvent {
		private static final long serialVersionUID = 1L;
		public String seen;
	}

	@Component
	public static class RecordedListener extends SuperEventListener<Recorded> {
		@Override
		public Class<Recorded> getEventClass() {
			return Recorded.class;
		}

		@Override
		public void executeApplicationEvent(Recorded event) {
			// Set before publishEvent returns in CoreCommonTest, which expects system,null: the
			// data source name and the user id joined as strings.
			event.seen = DataSourceContextHolder.getDataSourceName() + "," + HorizonCore.USER_ID.value();
		}
	}
}
