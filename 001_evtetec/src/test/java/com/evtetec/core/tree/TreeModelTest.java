package com.evtetec.core.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.evtetec.core.common.entity.TreeEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * J16：由带父ID的平铺数据构建树，子节点按 orderNo 排序，查找、到根路径、删除
 */
class TreeModelTest {

	private static TreeEntity entity(String id, String parentId, int orderNo) {
		TreeEntity entity = new TreeEntity(id, "n" + id);
		entity.setParentId(parentId);
		entity.setOrderNo(orderNo);
		return entity;
	}

	private static List<String> ids(List<TreeNode<TreeEntity>> nodes) {
		List<String> ids = new ArrayList<>();
		for (TreeNode<TreeEntity> node : nodes) {
			ids.add(node.getData().getId());
		}
		return ids;
	}

	@Test
	void buildsSortedTreeFromFlatList() {
		TreeModel<TreeEntity> model = new TreeModel<TreeEntity>().creat(Arrays.asList(
				entity("r", "", 0), entity("a", "r", 3), entity("b", "r", 1), entity("c", "r", 2), entity("a1", "a", 1)));

		assertEquals("r", model.getRoot().getData().getId());
		assertEquals(Arrays.asList("b", "c", "a"), ids(model.getRoot().getChildren()));

		TreeNode<TreeEntity> leaf = model.getNode("a1");
		assertEquals(Arrays.asList("r", "a", "a1"), ids(Arrays.asList(model.getPathToRoot(leaf))));

		model.removeTreeNode(model.getNode("a"));
		assertNull(model.getNode("a"));
		assertEquals(Arrays.asList("b", "c"), ids(model.getRoot().getChildren()));
	}
}
