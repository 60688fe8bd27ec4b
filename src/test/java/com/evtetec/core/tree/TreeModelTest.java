/*
 * Builds TreeModel instances from flat TreeEntity lists linked by parentId and checks child
 * ordering, lookup by id, the path to the root, moving a node under another parent, removing a
 * subtree and generating a tree from a branching factor and depth.
 */
package com.evtetec.core.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.evtetec.core.common.entity.TreeEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * 由带父ID的平铺数据构建树，子节点按 orderNo 排序，查找、到根路径、删除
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
		// r has an empty parentId and becomes the root; its children b, c and a have orderNo 1, 2
		// and 3, hence the sorted order b, c, a.
		TreeModel<TreeEntity> model = new TreeModel<TreeEntity>().create(Arrays.asList(
				entity("r", "", 0), entity("a", "r", 3), entity("b", "r", 1), entity("c", "r", 2), entity("a1", "a", 1),
				entity("a2", "a", 2), entity("c1", "c", 1)));

		assertEquals("r", model.getRoot().getData().getId());
		assertEquals(Arrays.asList("b", "c", "a"), ids(model.getRoot().getChildren()));

		TreeNode<TreeEntity> leaf = model.getNode("a1");
		assertEquals(Arrays.asList("r", "a", "a1"), ids(Arrays.asList(model.getPathToRoot(leaf))));

		// 移到另一个父节点下：按 ID 找到的是树上的新节点
		model.addTreeNode(new TreeNode<TreeEntity>(entity("c", "b", 1)));
		assertEquals(Arrays.asList("r", "b", "c"), ids(Arrays.asList(model.getPathToRoot(model.getNode("c")))));
		// The moved node keeps its child c1.
		assertEquals(Arrays.asList("c1"), ids(model.getNode("c").getChildren()));

		// 删除节点时其子孙节点一起删除
		model.removeTreeNode(model.getNode("a"));
		assertNull(model.getNode("a"));
		assertNull(model.getNode("a1"));
		// Seven nodes minus a, a1 and a2 leaves r, b, c and c1.
		assertEquals(4, model.getNodeCount());
		assertEquals(Arrays.asList("b"), ids(model.getRoot().getChildren()));
	}

	@Test
	void generatesTreeByChildrenAndDepth() {
		// Two children per node over three levels gives 1 + 2 + 4 = 7 nodes.
		assertEquals(7, new TreeModel<TreeEntity>().setChildren(2).setDepth(3).create().getNodeCount());
	}
}
